/*
 * Holds one selectable instrument: its ids, pack index, display name, drawable resource, VIP and
 * rewarded flags, a sound id, and the ids of the categories it belongs to. Category membership is
 * built by addCategoria without duplicates and queried with the perteneceACategorias overloads.
 * The class is Serializable so lists of it can be passed in an Intent extra.
 */
package brirora.lib.selectorinstrumento;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DatosInstrumento implements Serializable {
    private int idInstrumento;
    private int packIndex;
    private String nombreInstrumento;
    private int intDrawable;
    private boolean instrumentoVIP;
    private boolean instrumentoRewarded;
    private List<Integer> categoriaIds;

    /**
     * Can be changed after construction through setIdSonido, unlike the ids and name.
     */
    private int idSonido;

    // Constructor
    public DatosInstrumento(int idInstrumento, int packIndex, String nombreInstrumento, int intDrawable, boolean instrumentoVIP, boolean instrumentoRewarded, int idSonido) {
        // Starts empty; categories are added one at a time after construction.
        this.categoriaIds = new ArrayList<>();
        this.idInstrumento = idInstrumento;
        this.packIndex = packIndex;
        this.nombreInstrumento = nombreInstrumento;
        this.intDrawable = intDrawable;
        this.instrumentoVIP = instrumentoVIP;
        this.instrumentoRewarded = instrumentoRewarded;
        this.idSonido=idSonido;
    }

    // Getters y setters
    public int getIdInstrumento() {
        return idInstrumento;
    }

    public int getPackIndex() {
        return packIndex;
    }

    public int getIntDrawable() {
        return intDrawable;
    }

    public int getIdSonido() {
        return idSonido;
    }

    public String getNombreInstrumento() {
        return nombreInstrumento;
    }

    public boolean isInstrumentoRewarded() {
        return instrumentoRewarded;
    }

    public boolean isInstrumentoVIP() {
        return instrumentoVIP;
    }

    public void setIdSonido(int idSonido) {
        this.idSonido = idSonido;
    }

    public void setInstrumentoRewarded(boolean instrumentoRewarded) {
        this.instrumentoRewarded = instrumentoRewarded;
    }

    public void setInstrumentoVIP(boolean instrumentoVIP) {
        this.instrumentoVIP = instrumentoVIP;
    }

    // Método para agregar una categoría al instrumento
    public void addCategoria(int idCategoria) {
        if (!categoriaIds.contains(idCategoria)) {
            categoriaIds.add(idCategoria);
        }
    }
    // Método para obtener la lista de categorías
    public List<Integer> getCategoriaIds() {
        return categoriaIds;
    }

    public boolean perteneceACategorias(int idCategoria) {
        return categoriaIds.contains(idCategoria) ;
    }

    // Método para verificar si el instrumento pertenece a las dos categorías
    public boolean perteneceACategorias(int idCategoria, int idCategoria2) {
        return categoriaIds.contains(idCategoria) && categoriaIds.contains(idCategoria2);
    }
}
