/*
 * Describes one instrument category: its id, the string resource used for its label, whether it is
 * a top-level category, the id of its parent top-level category, and the ids of the instruments
 * filed under it. It is Serializable so lists of it can travel in an Intent extra.
 */
package brirora.lib.selectorinstrumento;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Categoria implements Serializable {
    private int idCategoria;
    /**
     * Stored as given; nothing here checks that it names an existing category.
     */
    private int idCategoriaPrincipalPadre;
    private int stringResourceId;
    private List<Integer> instrumentosIds;
    private boolean isPrincipal;

    public Categoria(int idCategoria, int stringResourceId, boolean isPrincipal, int categoriaPrincipalPadre) {
        this.idCategoria = idCategoria;
        this.stringResourceId = stringResourceId;
        this.isPrincipal = isPrincipal;
        this.idCategoriaPrincipalPadre=categoriaPrincipalPadre;
        this.instrumentosIds = new ArrayList<>();
    }

    // Getters y setters
    public int getIdCategoria() {
        return idCategoria;
    }

    public int getIdCategoriaPrincipalPadre() {
        return idCategoriaPrincipalPadre;
    }

    public int getStringResourceId() {
        return stringResourceId;
    }

    public boolean isPrincipal() {
        return isPrincipal;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public void setPrincipal(boolean principal) {
        isPrincipal = principal;
    }

    public void setStringResourceId(int stringResourceId) {
        this.stringResourceId = stringResourceId;
    }

    // Método para agregar un instrumento a la categoría
    public void addInstrumentoId(int instrumentoId) {
        if (!instrumentosIds.contains(instrumentoId)) {
            instrumentosIds.add(instrumentoId);
        }
    }
}
