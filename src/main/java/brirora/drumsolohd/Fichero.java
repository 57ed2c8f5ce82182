/*
 * Holds a recorded session as lists of timestamps and instrument ids plus a note total. It is
 * saved by Java serialization to a private app file whose name the user types in a dialog.
 * EscribeFichero only builds and shows the dialog; the write runs later, and only if Ok is
 * pressed.
 */
package brirora.drumsolohd;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import brirora.drumsolo.legend.R;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Fichero implements Serializable {
	
	
	/**
	 * Saved files can be read back only by a class whose serialVersionUID matches this value.
	 */
	private static final long serialVersionUID = 1L;
	public int notastotales=0;
	ArrayList <Long> tiempos_grabados=new ArrayList<Long>();
	ArrayList <Integer> instrumentos=new ArrayList<Integer>();
	

	public Fichero()
	{
		
	}

	public void Borra() {
		

		instrumentos.clear();
		tiempos_grabados.clear();
	}
	
	public Boolean BorraFichero()
	{
		
		return true;
	}


	public Boolean EscribeFichero(final Context x)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(x);
		builder.setTitle(R.string.save);
		builder.setMessage(R.string.set_file_name);
		final EditText edit=new EditText(x);
		Date d=new Date();
		// The suggested file name is the current date and time in this pattern, so each save
		// proposes a distinct default.
		SimpleDateFormat simpl=new SimpleDateFormat("yyyyMMdd_HHmmss");
		String dato= simpl.format(d);
		edit.setText(dato);
		edit.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		// Selecting everything on focus lets typing replace the suggested name at once.
		edit.setSelectAllOnFocus(true);
		
		builder.setView(edit);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				FileOutputStream fos = null;
				
				ObjectOutputStream objectOutputStream;
				// The ".session" suffix is always appended, so "take1" is saved as
				// "take1.session".
				String archivo=edit.getText().toString()+".session";
				try {
					// MODE_PRIVATE replaces any existing file of the same name.
					fos = x.openFileOutput(archivo, Context.MODE_PRIVATE);
					objectOutputStream = new ObjectOutputStream(fos);
					// Writes this whole object, note total and both lists included, since
					// toSerializable returns this.
					objectOutputStream.writeObject(toSerializable());
					objectOutputStream.close();
					Toast toast=Toast.makeText(x, R.string.file_saved, Toast.LENGTH_SHORT);
					toast.show();
				} catch (Exception e) {
					// A failed write closes the file and leaves no partial session behind
					if (fos != null) {
						try { fos.close(); } catch (Exception ignorada) { }
						x.deleteFile(archivo);
					}
					Toast toast=Toast.makeText(x, R.string.error, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
			}
		});
		
		builder.show();
		
		// Returns before the user chooses, so true does not mean the file was written.
		return true;
	}
	

	Fichero toSerializable() {
        return this;
    }

}
