/*
 * Collects categories and instruments and then launches the instrument selection screen with them.
 * Categories should be added first, because anadeInstrumento links an instrument into a category
 * only if that category is already in the list. muestraPantallaInstrumentos sends both lists, the
 * parameters and a slot count as Intent extras and starts the screen for a result.
 */
package brirora.lib.selectorinstrumento;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectorInstrumento {
    private Context context;
    private List<DatosInstrumento> instrumentos;
    private List<Categoria> categorias;

    ParametrosInstrumentos parametros;

    public SelectorInstrumento(Context context, ParametrosInstrumentos params){
        // Inicializa las listas
        this.context=context;
        this.instrumentos = new ArrayList<>();
        this.categorias = new ArrayList<>();
        this.parametros=params;
    }

    /**
     * Does not check for duplicate ids; when ids repeat, only the first matching category receives
     * instruments.
     */
    public void addCategoria(int idCategoria, int stringResourceId, boolean isPrincipal,int idCategoriaPrincipalPadre) {
        Categoria categoria = new Categoria(idCategoria, stringResourceId, isPrincipal,idCategoriaPrincipalPadre);
        categorias.add(categoria);
    }

    /**
     * Each category id is recorded on the instrument; an id with no matching category stays on the
     * instrument but is linked into no category. With no ids given, the instrument belongs to no
     * category.
     */
    public void anadeInstrumento(int idInstrumento, int packIndex, String nombreInstrumento, int intDrawable, boolean instrumentoVIP, boolean instrumentoRewarded, int idSonido, int...categoryIds) {
        DatosInstrumento instrumento = new DatosInstrumento(idInstrumento, packIndex, nombreInstrumento, intDrawable, instrumentoVIP, instrumentoRewarded, idSonido);

        for (int idCategoria : categoryIds) {
            instrumento.addCategoria(idCategoria);

            // Agregar el instrumento a la categoría correspondiente
            for (Categoria categoria : categorias) {
                if (categoria.getIdCategoria() == idCategoria) {
                    categoria.addInstrumentoId(idInstrumento);
                    // Stops at the first category with this id.
                    break;
                }
            }
        }

        instrumentos.add(instrumento);
    }
    public void muestraPantallaInstrumentos(int requestCodeForResult, int numeroPosiciones){
        Intent intent = new Intent(context, PantallaSelectorInstrumento.class);
        intent.putExtra("numero_posiciones",numeroPosiciones);
        intent.putExtra("parametros", parametros);
        intent.putExtra("instrumentos", (Serializable) instrumentos);
        intent.putExtra("categorias", (Serializable) categorias);
        // The context is cast to Activity, so the selector must be built with an Activity; the
        // result arrives in that Activity's onActivityResult with requestCodeForResult.
        ActivityCompat.startActivityForResult((Activity) context,intent,requestCodeForResult,null);

    }
}
