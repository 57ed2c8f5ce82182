/*
 * Shows a purchase offer screen and returns RESULT_OK when the buy button is tapped. Its
 * orientation, price text and hidden benefit lines come from the launching Intent's extras.
 * onCreate picks the layout and hides the requested benefit lines. It then registers a one-shot
 * layout listener that, once real widths exist, scales every text from the widest visible benefit
 * line and places the medal image and close icon relative to the buy button. The text fields are
 * filled in onCreate and read later by that listener, and any exception during setup closes the
 * activity.
 */
package brirora.lib.bannervip;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class VIP extends AppCompatActivity {
    Button buyButton;
    TextView text1,text2,text3,text4;
    ImageView closeImage;
    LinearLayout benefitsContainer;
    /**
     * Hides benefit lines by index: 0, 1 and 2 map to the first three texts, and any other value
     * maps to the fourth. A first element of -1 means hide nothing, so {-1} leaves all four lines
     * visible, while {0, 3} hides the first and fourth. The loop counter and the index variable
     * advance together, so every element is visited once. A null or empty array throws here, and
     * the catch in onCreate turns that into finish().
     */
    private void hideTexts(int[] hiddenIndicators){
        int testo=0;
        if(hiddenIndicators[testo] != -1){

            for (int x=0;x<hiddenIndicators.length;x++){
                int indicador=hiddenIndicators[testo];
                TextView tvToDelete;

                switch (indicador){

                    case 0:
                        tvToDelete=findViewById(R.id.texto1);
                        break;
                    case 1:
                        tvToDelete=findViewById(R.id.texto2);
                        break;
                    case 2:
                        tvToDelete=findViewById(R.id.texto3);
                        break;
                    default:
                        tvToDelete=findViewById(R.id.texto4);
                        break;

                }
                tvToDelete.setVisibility(View.GONE);
                testo++;
            }
        }
    }
    /**
     * Scales the view's current pixel size by how much wider the container is than the text, so
     * the text would just fill it: a 300px-wide line at 40px in a 600px container yields 80px.
     */
    public float calculateTextSize(TextView textView, float containerWidth) {
        float originalTextSize = textView.getTextSize();
        float textWidth = measureTextWidth(textView);
        float newTextSize = (containerWidth / textWidth) * originalTextSize;
        return newTextSize;
    }

    /**
     * Returns the visible view whose text measures widest, or the first one on a tie, or null when
     * none is visible. Hidden views are skipped so a long hidden line does not shrink the rest.
     */
    public TextView getMaxWidthTextView(TextView[] textViews) {
        TextView maxWidthTextView = null;
        float maxWidth = 0;

        for (TextView textView : textViews) {
            if (textView.getVisibility()==View.VISIBLE) {
                float textWidth = measureTextWidth(textView);
                if (maxWidthTextView == null || textWidth > maxWidth) {
                    maxWidthTextView = textView;
                    maxWidth = textWidth;
                }
            }
        }

        return maxWidthTextView;
    }

    /**
     * Measures with a fresh Paint that carries only the view's text size, so the default typeface
     * is used rather than the view's own; the result is in pixels.
     */
    public float measureTextWidth(TextView textView) {
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        String text = textView.getText().toString();
        float textWidth = paint.measureText(text);
        return textWidth;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            Intent i = getIntent();
            boolean isPortrait = i.getBooleanExtra("portrait", false);

            // The requested orientation is set before super.onCreate and is left unset on API
            // level 26 only; a missing "portrait" extra counts as landscape.
            if(Build.VERSION.SDK_INT!=26){
                if (isPortrait) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }

            super.onCreate(savedInstanceState);

            if (isPortrait) {
                setContentView(R.layout.vip);
            }else{
                setContentView(R.layout.vip_landscape);
            }


            enableImmersiveMode();

            closeImage = findViewById(R.id.closeImage);

            int[] hiddenIndicators = i.getIntArrayExtra("posicion_borrar");

            hideTexts(hiddenIndicators);
            String precio = i.getStringExtra("precio");
            TextView conPrecio = findViewById(R.id.conPrecio);
            conPrecio.setText(precio);

            text1 = findViewById(R.id.texto1);
            text2 = findViewById(R.id.texto2);
            text3 = findViewById(R.id.texto3);
            text4 = findViewById(R.id.texto4);

            benefitsContainer = findViewById(R.id.contenedorBeneficiosIndividuales);
            ImageView medalContainer = findViewById(R.id.contenedorMedalla);

            buyButton = findViewById(R.id.comprarVip);

            // Tapping buy returns RESULT_OK with an empty result Intent and closes with no exit
            // animation.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intentResult = new Intent();
                    setResult(RESULT_OK, intentResult);
                    finish();
                    overridePendingTransition(0, 0);
                }

            });

            closeImage = findViewById(R.id.closeImage);

            // Closing goes through the normal back handling, so the caller receives the default
            // result rather than RESULT_OK.
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VIP.super.onBackPressed();
                }
            });



            // Widths are zero until layout has run, so sizing waits for the first global layout
            // and then unregisters itself so it runs only once.
            medalContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    medalContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    float containerWidth = benefitsContainer.getWidth();
                    TextView[] textViewsToMeasure = {text1, text2, text3, text4};

                    TextView maxWidthTextView = getMaxWidthTextView(textViewsToMeasure);
                    float newTextSize = calculateTextSize(maxWidthTextView, containerWidth);

                    // Landscape texts are cut to 80% of the fitted size.
                    if(!isPortrait){
                        newTextSize=newTextSize*0.8f;
                    }

                    for (TextView textView : textViewsToMeasure) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
                    }

                    TextView title = findViewById(R.id.beneficiosVipTexto);
                    // Other texts keep fixed ratios to the benefit size: section title 1.16x,
                    // screen title 1.56x, the one-time payment note 1.0x in landscape or 0.9x in
                    // portrait, and price and buy button 1.16x.
                    float newTextSizeTitle=1.16f*newTextSize;
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSizeTitle);

                    title=findViewById(R.id.tituloPantalla);
                    newTextSizeTitle=1.56f*newTextSize;
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSizeTitle);

                    title = findViewById(R.id.textoPagoUnico);
                    if(!isPortrait){
                        newTextSizeTitle=newTextSize;
                    }else{
                        newTextSizeTitle=0.9f*newTextSize;
                    }
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSizeTitle);
                    title = findViewById(R.id.conPrecio);
                    newTextSizeTitle=1.16f*newTextSize;
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSizeTitle);
                    buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSizeTitle);

                    // Ajustamos el tamaño de la medalla a la altura del botón de compra
                    int width = buyButton.getHeight();
                    // The medal is as wide as the buy button is tall and keeps a 241:314
                    // width-to-height ratio, so a 120px-high button gives a 120x156 medal.
                    float escala = 314.0f/241.0f;
                    int height= (int) (width * escala);
                    float partX = 1.0f;
                    // A partX of 1.0 puts the anchor at the button's right edge, and posY is the
                    // button's top edge.
                    int posX = (int) (buyButton.getX() + (buyButton.getWidth() * partX));
                    int posY = (int) (buyButton.getY() * 1.0f);
                    Log.d("AAA", "posicion es  " + posX + " / " + posY  );
                    Log.d("AAA", "anchura y altura pers es  " + width + " / " + height  );

                    // Centrar la medalla sobre la esquina superior derecha del botón de compra
                    FrameLayout.LayoutParams layoutParams2 =
                            new FrameLayout.LayoutParams(width,height);
                    // Subtracting half the medal's size from the anchor centres the medal on that
                    // corner; the margins are FrameLayout margins.
                    int displacementX = width/2;
                    int displacementY = height/2;
                    layoutParams2.leftMargin = posX-displacementX;
                    layoutParams2.topMargin = posY-displacementY;
                    medalContainer.setLayoutParams(layoutParams2);

                    // The close icon becomes a square. In landscape its side is newTextSizeTitle,
                    // which at this point holds the price size (1.16x); in portrait its side is
                    // the benefit text size.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeImage.getLayoutParams();

                    if(!isPortrait) {
                        int newSize=(int)newTextSizeTitle;
                        layoutParams.width = newSize;
                        layoutParams.height = newSize;
                    }else{
                        int newSize=(int)newTextSize;
                        layoutParams.width = newSize;
                        layoutParams.height = newSize;
                    }
                    closeImage.setLayoutParams(layoutParams);

                }
            });

        }catch (Exception e){
            // Any failure while reading extras or binding views ends the screen instead of showing
            // a half-built offer.
            finish();
        }
    }
    /**
     * Lets content draw behind the system bars, hides both status and navigation bars, and lets a
     * swipe bring them back temporarily.
     */
    void enableImmersiveMode() {
        WindowCompat.setDecorFitsSystemWindows(getWindow(),false);
        final WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());

        // Configurar el comportamiento de las barras del sistema
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
