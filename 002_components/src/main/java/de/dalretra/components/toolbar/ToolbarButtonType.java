package de.dalretra.components.toolbar;

/**
 * 
 * Button icons can come from a type - so you have a default size and a default icon automatically.
 * 
 * USER_DEFINED is a free icon with your own symbols and free choice of style classes
 *
 */
public enum ToolbarButtonType {
	EDIT(0,"Edit","xf88d"),
	CLOSE(1,"Close","xe5cd"), 
	OK(5,"Ok","xe876"), 
	CANCEL(3,"Cancel","xe5cd"), 
	SAVE(2,"Save","xe161"), 
	DELETE(4,"Delete","xe872"),
	ADD(6,"Add","xe145"), 
	REMOVE(7,"Remove","xe15b"), 
	SEARCH(14,"Search","xe8b6"), 
	ALL(9,"All","xe834"), 
	NONE(10,"None","xe909"), 
	REFRESH(11,"Refresh","xe5d5"), 
	SYNC(8,"Sync","xe627"),
	EXPORT(12,"Export","xe2c4"),
	ADDRESS(16,"Address","xe0c8"),
	MAIL(16,"Send Mail","xe0be"),
	WATCH(17,"Add to Watch","xe8f4"),
	

	LINK(18,"Link","xe157"),
	UNLINK(19,"Unlink","xe16f"),
	
	USER_DEFINED(100,"User Defined",null),
	USER_DEFINED_TEXT(101,"User Defined Text",null);

	private int _id;
	private String _description;
	private String _utf8Code;
	
	ToolbarButtonType(int id, String description, String utf8Code) {
		this._id = id;
		this._description = description;
		this._utf8Code = utf8Code;
	}
	
	public int getId() {
		return _id;
	}
	
	public String getDescription() {
		return _description;
	}
	
	public String getUtf8Code() {
		return _utf8Code;
	}
}
