package de.dalretra.components.vistimeline.options;

import de.dalretra.components.vistimeline.options.types.TimeLineAxisOrientation;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.wicket.ajax.json.JSONObject;
import org.apache.wicket.ajax.json.JsonFunction;

	/**
	 * Option builder that is itself the JSON object it sends. toString copies each non-null field
	 * into this object's own keys and returns the serialized text, or null when no key was set. A
	 * field left null is simply not written, so the timeline uses its own default for it.
	 */
	public class TimeLineOptions extends JSONObject implements Serializable {

	    /**
	     * Shared by all instances for min, max, start and end. No time zone is set on it, so dates
	     * are formatted in the JVM's default zone, with no offset and no milliseconds in the text.
	     */
	    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	    private static final long serialVersionUID = 1L;

	    // general options
	    private String height;
	    /**
	     * height and width are written as JSON strings exactly as given; no unit is added or
	     * checked here.
	     */
	    private String width;
	    // left | center | right - The initial scroll position determined by the initial range or selected items.
	    private String align;
		//autoResize: boolean
		private Boolean autoResize;
		//clickToUse: boolean
		private Boolean clickToUse;
	    /**
	     * Like every Boolean option here, null means the key is omitted, not that false is
	     * written.
	     */
	    private Boolean configure;

	    // template: String - A template string used to render items as the onscreen representation for an item.
		private String template;
	    // loadingScreenTemplate: String - HTML code or (mustache) template for a loading animation screen
		private String loadingScreenTemplate;
		// visibleFrameTemplate: String - HTML code or (mustache) template for the content of the VisibleFrame (Center Panel)
		private String visibleFrameTemplate;
		
	    /**
	     * groupOrder: String|Function
	     * 		A string specifying an item field name by which the items in groups should be ordered.
	     * 		For example, if the groups represent persons, and the items have fields "start" and "end",
	     * 		one can define the ordering of items as "start".
	     * 		It is possible as well to supply a function for groupOrder.
	     * 		This function is creating a custom way to order the groups. 
	     * 		The function must return a negative value when a should come before b, a positive value 
	     * 		when a should come after b, and 0 if a and b are equal.
	     */
	    private String groupOrder;

	    /**
	     * groupOrderSwap: Function
	     * 		A swapping function for group ordering.
	     */
	    private String groupOrderSwap;

	    /**
		 * Template-function for the rendering of the labels of the groups 
		 * (these labels appear in the left part of the timeline).
		 * Serialized as a JavaScript function.
		 */
		private String groupTemplate;
		
		/**
		 * hiddenDates: Object or Array(Object) 
		 * 		Dates to be excluded from the time axis, typically including non-work hours.
		 * 		This option can be specified as a single hidden date item or as an array of multiple hidden dates items.
		 */
		private String hiddenDates;

		/**
		 * ID of the locale file. Include the locale file in addition to the vis library file.
		 */
		private String locale;

	    /**
	     * An object loaded moment is a container for moment 
	     * with all available languages loaded and ready for the browser.
	     */
	    private String moment;

	    /**
	     * Set a minimum Date for the visible range.
	     */
	    private Date min;
		
		/**
		 * Set a maximum Date for the visible range. 
		 * It will not be possible to move beyond this maximum.
		 * @see min
		 */
		private Date max;

		/**
		 * Set a minimum height in pixels for the Timeline. Also see maxHeight.
		 */
		private Integer minHeight;
		
		/**
		 * Set a maximum height in pixels for the Timeline. 
		 * The Timeline will get a scrollable area when the Timeline is higher than maxHeight.
		 * Also see minHeight.
		 */
		private Integer maxHeight;

		/**
		 * Set a maximum number of character that can be shown in the minor 
		 * or major labels of Timeline.
		 */
		private Integer maxMinorChars;
	
		/**
		 * Set the start of the visible window for the Timeline.
		 * When not specified, the Timeline will adjust its window to fit the items.
		 */
		private Date start;
	
		/**
		 * Set the end of the visible window for the Timeline.
		 * When not specified, the Timeline will adjust its window to fit the items.
		 */
		private Date end;
		// moveable: Boolean - Determines if items can be moved horizontal
	    private Boolean moveable;

		// multiselect: Boolean - Can select multiple items when holding the ctrl or shift key
		private Boolean multiselect;

		/**
		 * When selecting multiple items using `multiselect` a range of items can be selected using a 
		 * 		drag action when holding the ctrl or shift key.
		 * When `multiselectPerGroup` is set to true, 
		 * 		only the items that belong to the selected group are being selected.
		 */
		private Boolean multiselectPerGroup;
		
		/**
		 * rollingMode: Determines if and how the Timeline gets automatically adjusted to the 
		 * 		current time. 
		 * 		This option can be specified as an object containing the following parameters:
		 * - follow: a Boolean if true, will stick the current time to a location inside the visible area.
		 * - offset: a Number specifying the desired distance between the left 
		 * 		hand side of visible window and the current time.
		 */
		private TimeLineRollingMode rollingMode;

		/**
		 * horizontalScroll: a Boolean specifying if the Timeline is scrollable horizontally.
		 */
		private Boolean horizontalScroll;

		/**
		 * By changing the settings for the minorLabels and majorLabels the default content of these axes can be altered.
		 */
		private TimeLineFormat minorLabels;
		private TimeLineFormat majorLabels;

		/**
		 * Whether Timeline items can always be dragged.
		 */
		private TimeLineItemsAlwaysDraggable itemsAlwaysDraggable;

		/**
		 * zoomable, zoomFriction and the zoom range are written as plain JSON booleans and numbers
		 * when set.
		 */
		private Boolean zoomable;

		private Integer zoomFriction;
		// altKey | ctrlKey | shiftKey : If specified, the mouse wheel is only used for zooming when the specified modifier key is pressed while scrolling.
		private String zoomKey;
		/**
		 * Held as Integer, so the largest value that can be written is 2147483647. Read as
		 * milliseconds by the timeline, that is about 24.8 days.
		 */
		private Integer zoomMin;
		private Integer zoomMax;
		private Boolean verticalScroll;

		/**
		 * Callback fields hold JavaScript source. toString wraps them in JsonFunction, so they are
		 * written unquoted and must be valid function code.
		 */
		private String onAddGroup;
		private String onAdd;

		// onDropObjectOnItem: callback method invoked when draggable object is dropped over an item.
		private String onDropObjectOnItem;

		// onInitialDrawComplete: callback method invoked when initial draw is complete.
		private String onInitialDrawComplete;

		// onMove: callback method invoked when an item has been moved.
		private String onMove;
		private String onMoveGroup;
		private String onMoving;

		// onUpdate: callback method invoked when item should be updated.
		private String onUpdate;

		// onRemove: callback method invoked before removing item.
		private String onRemove;
		private String onRemoveGroup;

		// order: Function - a sort function for the items, written through JsonFunction.
		private String order;

		// whether to use a rtl (right to left) layout for the timeline.
		private Boolean rtl;

		// selectable: whether items can be selected or not.
		private Boolean selectable;

		// sequentialSelection: convert current selection to the last clicked item.
		private Boolean sequentialSelection;

		// showCurrentTime: whether to show a vertical bar marking the current time or not.
		private Boolean showCurrentTime;

		// showMinorLabels / showMajorLabels: whether the minor and major labels of the time axis are shown.
		private Boolean showMinorLabels;
		private Boolean showMajorLabels;

	    /**
	     * showTooltips: Show a tooltip with full contents when an item overflows due to limited width.
	     */
	    private Boolean showTooltips;
		
		/**
		 * stack: When items in the Timeline overlap, they can be stacked on top of each other, or be laid out side by side.
		 */
		private Boolean stack;
		/**
		 * Can be used to disable stacking of subgroups within groups.
		 */
		private Boolean stackSubgroups;
	
		private Boolean snap;

		private Boolean tooltipOnItemUpdateTime;

		/**
		 * margin and tooltip have no setters; configure them through getMargin and getTooltip.
		 * Each is left out of the output while its own toString returns null.
		 */
		private TimeLineMargin margin;
		private TimeLineTooltip tooltip;

		// cluster: Object -  Allows to cluster items in the Timeline.
		private Object cluster;

		/**
		 * Holds only the axis orientation, and the value is stored as it is by put.
		 */
		private TimeLineAxisOrientation orientation;

		/**
		 * Reachable only through getTimeAxis and getEditable. timeEditable is written under the
		 * key "editable", the name the timeline reads.
		 */
		private TimeLineAxis timeAxis;
		private TimeLineEditable timeEditable;

		{
		  // The instance initializer runs on every construction, so these nested objects always
		  // exist and toString uses them without null checks. cluster is the exception, since
		  // setCluster can replace it, including with null.
		  this.cluster = new TimeLineCluster();

		{
		  // These braces only open a nested block; every assignment in it still runs once per
		  // instance.
		  this.rollingMode = new TimeLineRollingMode();

		  this.minorLabels = new TimeLineFormat();
		  this.majorLabels = new TimeLineFormat();

		  this.itemsAlwaysDraggable = new TimeLineItemsAlwaysDraggable();

		}

		  this.timeEditable = new TimeLineEditable();
		  this.margin = new TimeLineMargin();
		  this.tooltip = new TimeLineTooltip();

		  this.timeAxis = new TimeLineAxis();
	  }

	  /**
	   * Typed Object so a caller can supply any value. Anything other than a TimeLineCluster is
	   * put into the output as it is.
	   */
	  public Object getCluster() {
		  return cluster;
	  }

	  /**
	   * Passing null removes cluster from the output.
	   */
	  public void setCluster(Object cluster) {
		this.cluster = cluster;
	  }

	  /**
	   * There is no setter for rollingMode; change the returned instance instead.
	   */
	  public TimeLineRollingMode getRollingMode() {
		return rollingMode;
	  }

	  public TimeLineFormat getMinorLabels() {
		return minorLabels;
	  }

	  public TimeLineFormat getMajorLabels() {
		return majorLabels;
	  }

	  public TimeLineItemsAlwaysDraggable getItemsAlwaysDraggable() {
		return itemsAlwaysDraggable;
	  }

	  public TimeLineMargin getMargin() {
		return margin;
	  }

	  public TimeLineTooltip getTooltip() {
		return tooltip;
	  }

	  public TimeLineAxis getTimeAxis() {
			return timeAxis;
		}
	  public TimeLineEditable getEditable() {
			return timeEditable;
		}
		
		public String getOrder() {
			return order;
		}
		public void setOrder(String order) {
			this.order = order;
		}

	  public String getHeight() {
		return height;
	  }

	  public void setHeight(String height) {
		this.height = height;
	  }

	  public String getWidth() {
		return width;
	  }

	  public void setWidth(String width) {
		this.width = width;
	  }
	  
	  public TimeLineAxisOrientation getOrientation() {
		return orientation;
	  }
	  /**
	   * Unlike most setters in this class, this one returns this so calls can be chained.
	   */
	  public TimeLineOptions setOrientation(TimeLineAxisOrientation orientation) {
			this.orientation = orientation;
			return this;
		}

	  public String getAlign() {
		return align;
	  }

	  public void setAlign(String align) {
		this.align = align;
	  }

	  public Boolean getConfigure() {
		return configure;
	  }

	  public void setConfigure(Boolean configure) {
		this.configure = configure;
	  }

	  public String getGroupOrder() {
		return groupOrder;
	  }

	  public void setGroupOrder(String groupOrder) {
		this.groupOrder = groupOrder;
	  }

	  public Boolean getAutoResize()
	  {
	    return autoResize;
	  }

	  public void setAutoResize(final Boolean autoResize)
	  {
	    this.autoResize = autoResize;
	  }

	  public Boolean getClickToUse()
	  {
	    return clickToUse;
	  }

	  public void setClickToUse(final Boolean clickToUse)
	  {
	    this.clickToUse = clickToUse;
	  }

	  public String getGroupOrderSwap() {
		return groupOrderSwap;
	  }

	  public void setGroupOrderSwap(String groupOrderSwap) {
		this.groupOrderSwap = groupOrderSwap;
	  }

	  public String getGroupTemplate() 
	  {
	    return groupTemplate;
	  }

	  public void setGroupTemplate(final String groupTemplate) 
	  {
	    this.groupTemplate = groupTemplate;
	  }
	  
	  public String getHiddenDates()
	  {
	    return hiddenDates;
	  }

	  public void setHiddenDates(final String hiddenDates)
	  {
	    this.hiddenDates = hiddenDates;
	  }

	  public String getLocale()
	  {
	    return locale;
	  }

	  public void setLocale(final String locale)
	  {
	    this.locale = locale;
	  }

	  public String getMoment()
	  {
	    return moment;
	  }

	  public void setMoment(final String moment)
	  {
	    this.moment = moment;
	  }

	  public Date getMin() {
		return min;
	  }

	  public void setMin(Date min) {
		this.min = min;
	  }

	  public Date getMax() {
		return max;
	  }

	  public void setMax(Date max) {
		this.max = max;
	  }

	  public Integer getMinHeight() {
		return minHeight;
	  }

	  public void setMinHeight(Integer minHeight) {
		this.minHeight = minHeight;
	  }

	  public Integer getMaxHeight() {
		return maxHeight;
	  }

	  public void setMaxHeight(Integer maxHeight) {
		this.maxHeight = maxHeight;
	  }

	  public Integer getMaxMinorChars() {
		return maxMinorChars;
	  }

	  public void setMaxMinorChars(Integer maxMinorChars) {
		this.maxMinorChars = maxMinorChars;
	  }

	  public Date getStart() {
		return start;
	  }

	  public void setStart(Date start) {
		this.start = start;
	  }

	  public Date getEnd() {
		return end;
	  }

	  public void setEnd(Date end) {
		this.end = end;
	  }

	  public Boolean getMoveable() {
		return moveable;
	  }

	  public void setMoveable(Boolean moveable) {
		this.moveable = moveable;
	  }

	  public Boolean getMultiselect() {
		return multiselect;
	  }

	  public void setMultiselect(Boolean multiselect) {
		this.multiselect = multiselect;
	  }

	  public Boolean getMultiselectPerGroup() {
		return multiselectPerGroup;
	  }

	  public void setMultiselectPerGroup(Boolean multiselectPerGroup) {
		this.multiselectPerGroup = multiselectPerGroup;
	  }

	  public Boolean getHorizontalScroll() {
		return horizontalScroll;
	  }

	  public void setHorizontalScroll(Boolean horizontalScroll) {
		this.horizontalScroll = horizontalScroll;
	  }

	  public Boolean getZoomable() {
		return zoomable;
	  }

	  public void setZoomable(Boolean zoomable) {
		this.zoomable = zoomable;
	  }

	  public Integer getZoomFriction() {
		return zoomFriction;
	  }

	  public void setZoomFriction(Integer zoomFriction) {
		this.zoomFriction = zoomFriction;
	  }

	  public String getZoomKey() {
		return zoomKey;
	  }

	  public void setZoomKey(String zoomKey) {
		this.zoomKey = zoomKey;
	  }

	  public Integer getZoomMax() {
		return zoomMax;
	  }

	  public void setZoomMax(Integer zoomMax) {
		this.zoomMax = zoomMax;
	  }

	  public Integer getZoomMin() {
		return zoomMin;
	  }

	  public void setZoomMin(Integer zoomMin) {
		this.zoomMin = zoomMin;
	  }

	  public Boolean getVerticalScroll() {
		return verticalScroll;
	  }

	  public void setVerticalScroll(Boolean verticalScroll) {
		this.verticalScroll = verticalScroll;
	  }

	  public String getOnAddGroup() {
		return onAddGroup;
	  }

	  public void setOnAddGroup(String onAddGroup) {
		this.onAddGroup = onAddGroup;
	  }

	  public String getOnDropObjectOnItem() {
		return onDropObjectOnItem;
	  }

	  public void setOnDropObjectOnItem(String onDropObjectOnItem) {
		this.onDropObjectOnItem = onDropObjectOnItem;
	  }

	  public String getOnInitialDrawComplete() {
		return onInitialDrawComplete;
	  }

	  public void setOnInitialDrawComplete(String onInitialDrawComplete) {
		this.onInitialDrawComplete = onInitialDrawComplete;
	  }

	  public String getOnMove() {
		return onMove;
	  }

	  public void setOnMove(String onMove) {
		this.onMove = onMove;
	  }

	  public String getOnMoveGroup() {
		return onMoveGroup;
	  }

	  public void setOnMoveGroup(String onMoveGroup) {
		this.onMoveGroup = onMoveGroup;
	  }

	  public String getOnMoving() {
		return onMoving;
	  }

	  public void setOnMoving(String onMoving) {
		this.onMoving = onMoving;
	  }

	  public String getOnRemove() {
		return onRemove;
	  }

	  public void setOnRemove(String onRemove) {
		this.onRemove = onRemove;
	  }

	  public String getOnRemoveGroup() {
		return onRemoveGroup;
	  }

	  public void setOnRemoveGroup(String onRemoveGroup) {
		this.onRemoveGroup = onRemoveGroup;
	  }

	  public String getOnUpdate() {
		return onUpdate;
	  }

	  public void setOnUpdate(String onUpdate) {
		this.onUpdate = onUpdate;
	  }

	  public Boolean getRtl() {
		return rtl;
	  }

	  public void setRtl(Boolean rtl) {
		this.rtl = rtl;
	  }

	  public Boolean getSelectable() {
		return selectable;
	  }

	  public void setSelectable(Boolean selectable) {
		this.selectable = selectable;
	  }

	  public Boolean getSequentialSelection() {
		return sequentialSelection;
	  }

	  public void setSequentialSelection(Boolean sequentialSelection) {
		this.sequentialSelection = sequentialSelection;
	  }

	  public Boolean getShowCurrentTime() {
		return showCurrentTime;
	  }

	  public void setShowCurrentTime(Boolean showCurrentTime) {
		this.showCurrentTime = showCurrentTime;
	  }

	  public Boolean getShowMajorLabels() {
		return showMajorLabels;
	  }

	  public void setShowMajorLabels(Boolean showMajorLabels) {
		this.showMajorLabels = showMajorLabels;
	  }

	  public Boolean getShowMinorLabels() {
		return showMinorLabels;
	  }

	  public void setShowMinorLabels(Boolean showMinorLabels) {
		this.showMinorLabels = showMinorLabels;
	  }

	  public Boolean getShowTooltips() {
		return showTooltips;
	  }

	  public void setShowTooltips(Boolean showTooltips) {
		this.showTooltips = showTooltips;
	  }
	  
	  public Boolean getTooltipOnItemUpdateTime() {
		return tooltipOnItemUpdateTime;
	  }

	  public void setTooltipOnItemUpdateTime(Boolean tooltipOnItemUpdateTime) {
		this.tooltipOnItemUpdateTime = tooltipOnItemUpdateTime;
	  }

	  public Boolean getStack() {
		return stack;
	  }

	  public void setStack(Boolean stack) {
		this.stack = stack;
	  }

	  public void setStackSubgroups(Boolean stackSubgroups) {
		this.stackSubgroups = stackSubgroups;
	  }

	  public Boolean getStackSubgroups() {
		return stackSubgroups;
	  }
	
	  public Boolean getSnap() {
		return snap;
	  }

	  public void setSnap(Boolean snap) {
		this.snap = snap;
	  }

	  public String getTemplate() 
	  {
	    return template;
	  }

	  public void setTemplate(final String template) 
	  {
	    this.template = template;
	  }
	  
	  public String getLoadingScreenTemplate() 
	  {
	    return loadingScreenTemplate;
	  }

	  public void setLoadingScreenTemplate(final String loadingScreenTemplate) 
	  {
	    this.loadingScreenTemplate = loadingScreenTemplate;
	  }
	  
	  public String getVisibleFrameTemplate() 
	  {
	    return visibleFrameTemplate;
	  }

	  public void setVisibleFrameTemplate(final String visibleFrameTemplate) 
	  {
	    this.visibleFrameTemplate = visibleFrameTemplate;
	  }
	  
	  public String getOnAdd() {
		return onAdd;
	  }

	  public void setOnAdd(String onAdd) {
		this.onAdd = onAdd;
	  }

	  /**
	   * Each call writes keys into this object itself. put replaces an existing key of the same
	   * name, so calling again with unchanged fields gives the same text.
	   */
	  @Override
	  public String toString()
	  {
	    // Any exception while building ends in null, the same result as an empty object, so
	    // callers must handle null in both cases.
	    try {
	      // general options
	      if (this.height != null) {
	        put("height", this.height);
	      }

	      if (this.width != null) {
	        put("width", this.width);
	      }

	      if (this.align != null) {
	        put("align", this.align);
	      }

	      if (this.autoResize != null) {
	        put("autoResize", this.autoResize);
	      }

	      if (this.clickToUse != null) {
	        put("clickToUse", this.clickToUse);
	      }

	      if (this.configure != null) {
	        put("configure", this.configure);
	      }

	      // groupOrder is written as a JSON string (a field name); groupOrderSwap and order are
	      // functions and go through JsonFunction.
	      if (this.groupOrder != null) {
	        put("groupOrder", this.groupOrder);
	      }

	      if (this.groupOrderSwap != null) {
	        put("groupOrderSwap", new JsonFunction(this.groupOrderSwap));
	      }

	      if (this.order != null) {
	        put("order", new JsonFunction(this.order));
	      }

	      if (this.hiddenDates != null) {
		        put("hiddenDates", this.hiddenDates);
		  }

	      if (this.locale != null) {
		        put("locale", this.locale);
		  }

	      if (this.moment != null) {
		        put("moment", this.moment);
		  }

	      if (this.min != null) {
	        // Stored as text from sdf rather than as a Date, so the value has the
	        // yyyy-MM-dd'T'HH:mm:ss form and no zone information.
	        synchronized (sdf) {
	          put("min", sdf.format(this.min));
	        }
	      }
	      
	      if (this.max != null) {
	        synchronized (sdf) {
	          put("max", sdf.format(this.max));
	        }
	      }

	      if (this.minHeight != null) {
			put("minHeight", this.minHeight);
		  }
	      
	      if (this.maxHeight != null) {
			put("maxHeight", this.maxHeight);
		  }

	      if (this.maxMinorChars != null) {
			put("maxMinorChars", this.maxMinorChars);
		  }

	      if (this.start != null) {
	        synchronized (sdf) {
	          put("start", sdf.format(this.start));
	        }
	      }
	      
	      if (this.end != null) {
	        synchronized (sdf) {
	          put("end", sdf.format(this.end));
	        }
	      }
	      
	      if (this.moveable != null) {
			put("moveable", this.moveable);
		  }

	      if (this.multiselect != null) {
	        put("multiselect", this.multiselect);
	      }

	      if (this.multiselectPerGroup != null) {
	        put("multiselectPerGroup", this.multiselectPerGroup);
	      }

	      if (this.horizontalScroll != null) {
	        put("horizontalScroll", this.horizontalScroll);
	      }

	      if (this.verticalScroll != null) {
	        put("verticalScroll", this.verticalScroll);
	      }

	      if (this.zoomable != null) {
			put("zoomable", this.zoomable);
		  }

		  if (this.zoomFriction != null) {
			put("zoomFriction", this.zoomFriction);
		  }

		  if (this.zoomKey != null) {
			put("zoomKey", this.zoomKey);
		  }

		  if (this.zoomMax != null) {
			put("zoomMax", this.zoomMax);
		  }

		  if (this.zoomMin != null) {
			put("zoomMin", this.zoomMin);
		  }


	      if(this.onAdd != null)
	      {
	        // The null check keeps JsonFunction from being built around null. The wrapper makes
	        // the string appear unquoted, as code.
	        put("onAdd", new JsonFunction(this.onAdd));
	      }
		  if (this.onAddGroup != null) {
			put("onAddGroup", new JsonFunction(this.onAddGroup));
		  }
		  if (this.onDropObjectOnItem != null) {
			put("onDropObjectOnItem", new JsonFunction(this.onDropObjectOnItem));
		  }
		  if (this.onInitialDrawComplete != null) {
			put("onInitialDrawComplete", new JsonFunction(this.onInitialDrawComplete));
		  }
		  if (this.onMove != null) {
			put("onMove", new JsonFunction(this.onMove));
		  }
		  if (this.onMoveGroup != null) {
			put("onMoveGroup", new JsonFunction(this.onMoveGroup));
		  }
		  if (this.onMoving != null) {
			put("onMoving", new JsonFunction(this.onMoving));
		  }
		  if (this.onRemove != null) {
			put("onRemove", new JsonFunction(this.onRemove));
		  }
		  if (this.onRemoveGroup != null) {
			put("onRemoveGroup", new JsonFunction(this.onRemoveGroup));
		  }
		  if (this.onUpdate != null) {
			put("onUpdate", new JsonFunction(this.onUpdate));
		  }

	      if (this.rtl != null) {
			put("rtl", this.rtl);
		  }

	      if (this.selectable != null) {
			put("selectable", this.selectable);
		  }

	      if (this.sequentialSelection != null) {
			put("sequentialSelection", this.sequentialSelection);
		  }

	      if (this.showCurrentTime != null) {
			put("showCurrentTime", this.showCurrentTime);
		  }

	      if (this.showMajorLabels != null) {
			put("showMajorLabels", this.showMajorLabels);
		  }

	      if (this.showMinorLabels != null) {
			put("showMinorLabels", this.showMinorLabels);
		  }

	      if (this.showTooltips != null) {
			put("showTooltips", this.showTooltips);
		  }

		  if (this.stack != null) {
			put("stack", this.stack);
		  }

	      if (this.stackSubgroups != null) {
			put("stackSubgroups", this.stackSubgroups);
		  }

		  if (this.snap != null) {
			put("snap", this.snap);
		  }

	      if (this.template != null) {
			// The item, loading screen, visible frame and group templates are all written as
			// function code. The tooltip template in TimeLineTooltip is written as a plain string
			// instead.
			put("template", new JsonFunction(this.template));
		  }
		  if (this.loadingScreenTemplate != null) {
			put("loadingScreenTemplate", new JsonFunction(this.loadingScreenTemplate));
		  }
		  if (this.visibleFrameTemplate != null) {
			put("visibleFrameTemplate", new JsonFunction(this.visibleFrameTemplate));
		  }
		  if (this.groupTemplate != null) {
		    put("groupTemplate", new JsonFunction(this.groupTemplate));
		  }
		  
	      if (this.tooltipOnItemUpdateTime != null) {
		        put("tooltipOnItemUpdateTime", this.tooltipOnItemUpdateTime);
		  }
	      
	      if (this.orientation != null) {
			put("orientation", this.orientation);
		  }

		  // Calling the child's toString fills the child's own keys, and null means it has none,
		  // so it is omitted. The child object is stored, not that text, and super.toString
		  // serializes it later with the keys just filled. The check therefore has to come before
		  // the put.
		  if (this.timeAxis.toString() != null) {
			put("timeAxis", this.timeAxis);
		  }

		  if (this.timeEditable.toString() != null) {
			put("editable", this.timeEditable);
		  }

		  if (this.minorLabels.toString() != null) {
			put("minorLabels", this.minorLabels);
		  }

		  if (this.majorLabels.toString() != null) {
			put("majorLabels", this.majorLabels);
		  }

		  if (this.itemsAlwaysDraggable.toString() != null) {
			put("itemsAlwaysDraggable", this.itemsAlwaysDraggable);
		  }

	      //margin: Object - item defines the space between items, axis the vertical space between the items and the time axis
		  if (this.margin.toString() != null) {
			put("margin", this.margin);
		  }

	      //tooltip: Object - Options for configuring the tooltip behavior.
		  if (this.tooltip.toString() != null) {
			put("tooltip", this.tooltip);
		  }

		  if (this.cluster != null) {
			// For a TimeLineCluster, this toString call fills its keys before it is stored; one
			// without keys is left out. Any other non-null value is stored as it is.
			if(this.cluster instanceof TimeLineCluster && this.cluster.toString() != null) {
				put("cluster", this.cluster);
			}
			else if (!(this.cluster instanceof TimeLineCluster)) {
				put("cluster", this.cluster);
			}
		  }

		  if (this.rollingMode.toString() != null) {
			put("rollingMode", this.rollingMode);
		  }

	      // length counts every key written by this call and by earlier calls. Returning null
	      // tells the caller there are no options to send.
	      if (length() <= 0)
	      {
	        //nothing to do!
	        return null;
	      }
	      return super.toString();
	    }
	    catch (Exception e)
	    {
	      return null;
	    }
	  }
	  
	}
