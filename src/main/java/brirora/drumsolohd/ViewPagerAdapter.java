/*
 * Supplies the four fragments of the lists screen and their tab titles, creating each fragment
 * through its newInstance when the pager asks for a position.
 */
package brirora.drumsolohd;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import brirora.drumsolo.legend.R;

/**
 * The four tabs of the lists screen: demos, styles, sessions and device music. The pager still
 * calls setUserVisibleHint, where the fragments show their hints.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    /**
     * Ordered as the positions in getItem, and getCount takes its length, so both must change
     * together.
     */
    private static final int[] TITULOS = {R.string.tab_demos, R.string.tab_estilos, R.string.tab_sesiones, R.string.tab_musica};

    public ViewPagerAdapter(FragmentManager fm, Context context) {
        // This behaviour keeps the setUserVisibleHint calls the fragments depend on.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return FragmentoDemos.newInstance();
            case 1:
                return FragmentoEstilos.newInstance();
            case 2:
                return FragmentoSesiones.newInstance();
            default:
                // Position 3 and any other position fall to the device music tab.
                return FragmentoMP3.newInstance();
        }
    }

    @Override
    public int getCount() {
        return TITULOS.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITULOS[position]);
    }
}
