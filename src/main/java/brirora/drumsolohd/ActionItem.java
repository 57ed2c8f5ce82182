package brirora.drumsolohd;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Action item with an id, title, icon and thumbnail.
 * 
 */
public class ActionItem {
	/**
	 * Fields left unset stay null or false. Only the setters assign thumb, selected and sticky; no
	 * constructor does.
	 */
	private Drawable icon;
	private Bitmap thumb;
	private String title;
	private boolean selected;
	private boolean sticky;
	/**
	 * -1 means no id. The no-argument and icon-only constructors keep this value.
	 */
	private int actionId = -1;

	/**
	 * Constructor
	 */
	public ActionItem() {	
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param actionId
	 *            Action id
	 * @param title
	 *            Title
	 * @param icon
	 *            Icon to use
	 */
	public ActionItem(int actionId, String title, Drawable icon) {
		this.title = title;
		this.icon = icon;
		this.actionId = actionId;
	}
	
	/**
	 * Constructor
	 * 
	 * @param actionId
	 *            Action id of the item
	 * @param icon
	 *            Icon to use
	 */
	public ActionItem(int actionId,Drawable icon) {
		// Delegates with a null title, so getTitle() returns null until setTitle is called.
		this(actionId,null,icon);
	}
	
	/**
	 * Constructor
	 * 
	 * @param actionId
	 *            Action id
	 * @param title
	 *            Title
	 */
	public ActionItem(int actionId, String title) {
		// Delegates with a null icon, so getIcon() returns null until setIcon is called.
		this(actionId, title,null);
	}
	
	/**
	 * Constructor
	 * 
	 * 
	 * @param icon
	 *            Icon to use
	 */
	public ActionItem(Drawable icon) {
		// Both id and title stay at their defaults: -1 and null.
		this(-1,null,icon);
	}
	
	/**
	 * Set action title
	 * 
	 * @param title
	 *            action title
	 */
	public void setTitle(String title) {
		// No validation is done; null is stored as given.
		this.title = title;
	}

	/**
	 * Get action title
	 * 
	 * @return action title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * Set action icon
	 * 
	 * @param icon
	 *            {@link Drawable} action icon
	 */
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * Get action icon
	 * @return  {@link Drawable} action icon
	 */
	
	public Drawable getIcon() {		 
		return this.icon;
	}

	
	/**
	 * Set action id
	 * 
	 * @param actionId
	 *            Action id for this action
	 */
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
	
	/**
	 * Get action id
	 * @return	Action id for this action
	 */
	public int getActionId() {
		return actionId;
	}
	
	/**
	 * Set sticky status of this action
	 * 
	 * @param sticky
	 *            sticky status
	 */
	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
	/**
	 * Get sticky status of this action
	 * 
	 * @return sticky status
	 */
	public boolean isSticky() {
		return sticky;
	}

	/**
	 * Set thumbnail for this action
	 * 
	 * @param thumb
	 *            Thumbnail
	 */
	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}
	
	/**
	 * Get thumbnail for this action
	 * @return	Thumbnail
	 */
	public Bitmap getThumb() {
		return this.thumb;
	}

	/**
	 * Set selected flag;
	 * 
	 * @param selected Flag to indicate the item is selected
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	/**
	 * Check if item is selected
	 * @return true or false
	 */
	public boolean isSelected() {
		return this.selected;
	}

}
