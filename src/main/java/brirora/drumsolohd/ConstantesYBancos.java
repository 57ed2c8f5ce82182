/*
 * Shared constants used across the app: preference keys, global volume gains, effect type indexes
 * and compressor defaults. Also holds Android version checks and a lookup from a numeric button
 * code to a position.
 */
package brirora.drumsolohd;

import android.os.Build;

public class ConstantesYBancos {

    public static String claveDialogoPersonalizado="claveDialogoPersonalizado";

    // Grabación
    public static String CADENA_GRABACION_EXTERNA_PANTALLA="permitir_grabacion_pantalla";

    // Volumen global
    public static float volumenGlobalToques=2.0f;
    /**
     * Both global volumes are mutable statics, so a change made anywhere is seen by every reader
     * in the process.
     */
    public static float volumenGlobalGrabacion=2.0f;

    // Constantes y bancos para efectos
    public static final int EFECTO_EQ=0;
    public static final int EFECTO_DELAY=1;
    public static final int EFECTO_REVERB=2;
    public static final int EFECTO_COMPRESOR=3;

    // Constantes banco compresor
    public static final int THRESHOLD_DEFECTO_COMP=-15;
    public static final float ATTACK_DEFECTO_COMP=10.0f;
    public static final float RELEASE_DEFECTO_COMP=200.0f;
    public static final float RATIO_DEFECTO_COMP=3.0f;
    public static final int GAIN_DEFECTO_COMP=0;



    /**
     * True on API level 33 (TIRAMISU) or later.
     */
    public static boolean versionMayor33(){
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU;
    }


    /**
     * True on API level 30 or later.
     */
    public static boolean versionMayor30(){
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.R;
    }

    // Devuelve la posición asociada al código, o -1 si no hay ninguna
    public static int	damePosicion(int codigoBoton){

        // Stays -1 for any code without a case, such as 37 or 53.
        int pos=-1;
        switch (codigoBoton)
        {
            // Several codes share a position: 38 and 40 both give 1, and 41, 43 and 45 all give 4.
            case 35: pos=0;
                break;
            case 36: pos=8;
                break;
            case 38: pos=1;
                break;
            case 40: pos=1;
                break;
            case 41: pos=4;
                break;
            case 42: pos=9;
                break;
            case 43: pos=4;
                break;
            case 44: pos=9;
                break;
            case 45: pos=4;
                break;
            case 46: pos=5;
                break;
            case 47: pos=3;
                break;
            case 48: pos=2;
                break;
            case 49: pos=12;
                break;
            case 50: pos=2;
                break;
            case 51: pos=7;
                break;
            case 52: pos=10;
                break;
            case 55: pos=10;
                break;
            case 56: pos=11;
                break;
            case 57: pos=6;
                break;
            case 59: pos=7;
                break;
            case 61: pos=11;
                break;
            case 63: pos=13;
                break;
            case 91: pos=2;
                break;
        }

        return pos;

    }



}
