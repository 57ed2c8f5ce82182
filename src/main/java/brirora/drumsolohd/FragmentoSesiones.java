package brirora.drumsolohd;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import brirora.drumsolo.legend.R;

import java.io.File;

/**
 * Lists the saved session files in app storage, one row per session with play, rename and delete
 * icons. The fragment is the click listener for every icon and finds the clicked one by comparing
 * references against the arrays below.
 */
public class FragmentoSesiones extends Fragment implements View.OnClickListener {

    LinearLayout listContainer;
    ScrollView scrollView;

    /**
     * Set by loadSessions. setUserVisibleHint reads it to show the no-files toast, so it only
     * reflects storage once loadSessions has run.
     */
    Boolean hasSessions = false;
    public static FragmentoSesiones newInstance() {
        FragmentoSesiones f = new FragmentoSesiones();
        return f;
    }




    /**
     * Parallel arrays: index i in each refers to sessionNames[i]. They are reallocated on every
     * reload.
     */
    ImageView[] playButtons;
    ImageView[] deleteButtons;
    ImageView[] renameButtons;
    LinearLayout[] playRows;

    LinearLayout[] deleteRows;
    LinearLayout[] renameRows;

    String[] sessionNames;

    /**
     * Rebuilds the whole list from storage. It runs on creation and again after every delete or
     * rename.
     */
    void loadSessions()
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Real size includes the system bar area, so icons scale with the full screen height: 1920
        // px gives 192 px icons.
        display.getRealSize(size);
        int alto = size.y;
        ImageView play=null;
        LinearLayout.LayoutParams param;
        LinearLayout renglon;
        TextView texto;


//// First we null our arrays for checking later
        this.playButtons = null;
        this.renameButtons = null;
        this.deleteButtons = null;
        // Clearing first keeps a reload from stacking a second copy of every row.
        listContainer.removeAllViews();
//
//// Set our sessionNames to null
        this.sessionNames = null;
////get our session list from the Context




        String[] files = getActivity().fileList();
        // First pass only counts matches so sessionNames can be sized exactly. Any name containing
        // ".session" anywhere counts, not only names ending in it.
        int len=0;
        //checa cuantos archivos hay realmente
        for (int i=0; i<files.length; i++)
            if (files[i].contains(".session"))
                len ++;

////We don't want to get the StringArray fileList because it includes .ogg files, so let's strip those out and strip out the .session from the end
        sessionNames = new String[len];  //Sesionnames son el nombre de los archivos pero ya sin la .session ahi solo esta el nombre escrito
        int j = 0;
        for(int i = 0; i < files.length; i++)
            if (files[i].contains(".session"))
            {
                // Only the last ".session" is dropped, so "drums.session" becomes "drums" and
                // "a.session.session" becomes "a.session". Play, delete and rename add it back.
                files[i]=files[i].substring(0, files[i].lastIndexOf(".session"));
                sessionNames[j++]=files[i];
            }


////Finally, if we don't have any sessions, remember it and stop here
        if (sessionNames.length==0)
        {
            hasSessions= false;
            return;
        }
        else
            hasSessions=true;

////Now let's set our arrays to have a count equal to that of sessionNames
        playButtons = new ImageView[sessionNames.length];
        deleteButtons = new ImageView[sessionNames.length];
        renameButtons = new ImageView[sessionNames.length];
        playRows=new LinearLayout[sessionNames.length];
        renameRows=new LinearLayout[sessionNames.length];
        deleteRows=new LinearLayout[sessionNames.length];

//// Loop through sessionNames to populate them with data
        for(int i = 0; i < sessionNames.length; i++)
        {

            renglon=new LinearLayout(getActivity());
            renglon.setOrientation(LinearLayout.HORIZONTAL);    //ponemos esto porque el default es Vertical

        //// Create new UI elements for each session
            LinearLayout l=new LinearLayout(getActivity());
            // Leading spacer with weight 0.3. With text at 4 and three icon columns at 1 each, the
            // total is 7.3, so the name gets 4/7.3 of the row width.
            param = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,0.3f);

            l.setLayoutParams(param);
            renglon.addView(l);
            texto=new TextView(getActivity());
            // Only the label drops ".ogg". sessionNames keeps it, so file operations use the full
            // stored name.
            texto.setText(sessionNames[i].replace(".ogg",""));
            play = new ImageView(getActivity());
            play.setImageResource(R.drawable.play_pequeno);
            play.setAdjustViewBounds(true);
            play.setScaleType(ScaleType.CENTER_INSIDE);

            ImageView getIt = new ImageView(getActivity());
            getIt.setImageResource(R.drawable.getitfree_peque);
            getIt.setAdjustViewBounds(true);
            getIt.setScaleType(ScaleType.CENTER_INSIDE);

            ImageView rename=new ImageView(getActivity());
            rename.setImageResource(R.drawable.rename);
            rename.setAdjustViewBounds(true);
            rename.setScaleType(ScaleType.CENTER_INSIDE);
            ImageView trash = new ImageView(getActivity());
            trash.setImageResource(R.drawable.delete);
            trash.setAdjustViewBounds(true);
            trash.setScaleType(ScaleType.CENTER_INSIDE);
            LinearLayout col1,col2,col3;
            col1 = new LinearLayout(getActivity());
            col2 = new LinearLayout(getActivity());
            col3 = new LinearLayout(getActivity());
        //// Create the play button and add the new LinearLayout to scrollBar

            int tamaño=alto/10;
            texto.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 4.0f));
            col1.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
            play.setLayoutParams(new LinearLayout.LayoutParams(tamaño,tamaño,0));

            col2.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            rename.setLayoutParams(new LinearLayout.LayoutParams(tamaño,tamaño,0));
            col3.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            trash.setLayoutParams(new LinearLayout.LayoutParams(tamaño,tamaño,0));

            renglon.addView(texto);
            col1.addView(play);
            col1.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);

            col2.addView(rename);
            col2.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);

            col3.addView(trash);
            col3.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);


            renglon.addView(col1);
            renglon.addView(col2);
            renglon.addView(col3);

            renglon.setGravity(Gravity.CENTER_VERTICAL);
            // First row gets extra top space: with tamaño 192 that is 384 px above it. Every row
            // gets 48 px above and below.
            if (i==0)
                renglon.setPadding(0,2*tamaño,0,tamaño/4);
            else
                renglon.setPadding(0,tamaño/4,0,tamaño/4);
        //// Add listeners
            play.setOnClickListener(this);
            getIt.setOnClickListener(this);
            rename.setOnClickListener(this);
            trash.setOnClickListener(this);

        //// Add to Arrays
            playButtons[i] = play;
            renameButtons[i]=rename;
            deleteButtons[i] = trash;
            playRows[i]=col1;
            renameRows[i]=col2;
            deleteRows[i]=col3;

        //// Finally, add the LinearLayout (renglon) with the buttons to the scrollBar
            listContainer.addView(renglon);

        }

//// Done! The sessions should now all be properly loaded into the GUI
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout listadoglobal.xml
        return inflater.inflate(R.layout.listadoglobal, container, false);
    }

    /**
     * getView() is only non-null after onCreateView, so view lookups happen here rather than at
     * construction.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assign listContainer by id (R.id.listado is our LinearLayout)
        listContainer=(LinearLayout)getView().findViewById(R.id.listado);

//// Assign scrollView to our ScrollView with id (R.id.scrollBarra).
        scrollView=(ScrollView)getView().findViewById(R.id.scrollBarra);

//// Force scroll to the bottom of the list, once the rows loaded below are laid out
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        scrollView.setSmoothScrollingEnabled(true);
//// Load our sessions
        loadSessions();

        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Scans every session's buttons for the clicked view. Any exception, including a null array
     * after an empty reload, is swallowed.
     */
    @Override
    public void onClick(View clickedButton) {
        try{
            for(int i = 0; i < playButtons.length; i++)
            {

                if(clickedButton == playButtons[i])
                {
                    Intent returnIntent = new Intent();
                    // The result carries the stored file name with ".session" added back so the
                    // caller can open the file directly.
                    returnIntent.putExtra("tipo_archivo",1);
                    returnIntent.putExtra("nombre_archivo", sessionNames[i]+".session");
                    getActivity().setResult(android.app.Activity.RESULT_OK, returnIntent);
                    getActivity().onBackPressed();
                    // Zero animations suppress the closing transition after the result is
                    // returned.
                    getActivity().overridePendingTransition(0, 0);


                } else if(clickedButton == deleteButtons[i])
                {
                    if (getActivity().deleteFile(sessionNames[i]+".session")) {
                        Toast.makeText(getActivity(), R.string.file_deleted, Toast.LENGTH_SHORT).show();
                    }
                    // The reload replaces the arrays mid-loop. The clicked view matches none of
                    // the new buttons, and if no sessions remain the null playButtons throws into
                    // the catch.
                    loadSessions();


                }
                else if(clickedButton==renameButtons[i])
                {
                    // The dialog callback runs later and needs a final copy of the index.
                    final int position=i;
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(R.string.rename);
                    alertDialogBuilder.setMessage(R.string.typenewname);
                    final EditText input = new EditText(getActivity());
                    input.setText(sessionNames[i]);
                    input.setSelectAllOnFocus(true);
                    alertDialogBuilder.setView(input);



                    alertDialogBuilder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // Cuando apachurra OK se ejecuta esto
                                    File dir=getActivity().getFilesDir();
                                    // sessionNames is read when OK is pressed, so it uses the
                                    // array as it stands at that moment.
                                    File oldFile = new File(dir, sessionNames[position]+".session");
                                    File nuevoNombre= new File(dir, input.getText().toString()+".session");
                                    // An empty name, a name another session has or a failed rename
                                    // keeps every file and says so; the list is reloaded either way.
                                    if (!nuevoNombre.equals(oldFile) && (input.getText().length() == 0
                                            || nuevoNombre.exists() || !oldFile.renameTo(nuevoNombre)))
                                        Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                                    loadSessions();
                                }
                            });

                    alertDialogBuilder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                }
                            });





                    alertDialogBuilder.show();

                }
            }
        }catch(Exception e){
        }
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);

        // we check that the fragment is becoming visible
        if (isAdded() && isFragmentVisible_ && !hasSessions) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.no_files, Toast.LENGTH_SHORT).show();
        }
    }

}
