/*
 * Bundles the display and behaviour options passed with the instrument list: VIP status, whether
 * the main category is shown, orientation, whether the selected item is marked, dark mode and
 * centering. It also carries a pack key, a rewarded ad unit code, a custom dialog key and a user
 * file name. Each field keeps the default written here until a setter replaces it, and the object
 * is Serializable so it can travel as one Intent extra.
 */
package brirora.lib.selectorinstrumento;

import java.io.Serializable;

public class ParametrosInstrumentos implements Serializable  {
    private boolean esVIP=false;
    /**
     * Boxed Boolean fields accept null through their setters; this one is set only through a
     * primitive setter, so the unboxing in isMostrarCategoriaPrincipal always sees a value.
     */
    private Boolean mostrarCategoriaPrincipal=true;
    private Boolean portrait=false;
    private boolean diferenciarSeleccionado=true;
    private String clavePack="7u7ythfgvh46htgcbhryjfn";
    private String codigoRewarded="ca-app-pub-0000000000000000/0000000000";

    private Boolean  modoOscuro=false;

    /**
     * The dialog key and user file name default to empty strings, not null.
     */
    private String claveDialogoPersonalizado="";

    private Boolean centrado=false;
    private String archivoUsuario="";

    public ParametrosInstrumentos() {

    }

    public String getArchivoUsuario() {
        return archivoUsuario;
    }

    public Boolean getCentrado() {
        return centrado;
    }

    public String getClaveDialogoPersonalizado() {
        return claveDialogoPersonalizado;
    }

    public String getClavePack() {
        return clavePack;
    }

    public String getCodigoRewarded() {
        return codigoRewarded;
    }

    public Boolean getModoOscuro() {
        return modoOscuro;
    }

    /**
     * Returns the boxed value, so a null passed to setPortrait comes back as null, and unboxing it
     * at the caller would throw.
     */
    public Boolean getPortrait() {
        return portrait;
    }

    public boolean isDiferenciarSeleccionado() {
        return diferenciarSeleccionado;
    }

    // Getters
    public boolean isEsVIP() {
        return esVIP;
    }

    public boolean isMostrarCategoriaPrincipal() {
        return mostrarCategoriaPrincipal;
    }

    public void setArchivoUsuario(String archivoUsuario) {
        this.archivoUsuario = archivoUsuario;
    }

    public void setCentrado(Boolean centrado) {
        this.centrado = centrado;
    }

    public void setClaveDialogoPersonalizado(String claveDialogoPersonalizado) {
        this.claveDialogoPersonalizado = claveDialogoPersonalizado;
    }

    public void setClavePack(String clavePack) {
        this.clavePack = clavePack;
    }

    public void setCodigoRewarded(String codigoRewarded) {
        this.codigoRewarded = codigoRewarded;
    }

    public void setDiferenciarSeleccionado(boolean diferenciarSeleccionado) {
        this.diferenciarSeleccionado = diferenciarSeleccionado;
    }

    // Setters
    public void setEsVIP(boolean esVIP) {
        this.esVIP = esVIP;
    }

    public void setModoOscuro(Boolean modoOscuro) {
        this.modoOscuro = modoOscuro;
    }

    public void setMostrarCategoriaPrincipal(boolean mostrarCategoriaPrincipal) {
        this.mostrarCategoriaPrincipal = mostrarCategoriaPrincipal;
    }

    public void setPortrait(Boolean portrait) {
        this.portrait = portrait;
    }
}
