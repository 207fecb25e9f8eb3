/*
 * Builds a page holding one Toolbar with an EDIT button and one TimeLine listening to select, and
 * overrides both components' callbacks so each event is appended as text to a list. The fields are
 * package-visible so ComponentsTest can read the lists and reach the components directly.
 */
package de.dalretra.components;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebPage;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;
import de.dalretra.components.vistimeline.TimeLine;
import de.dalretra.components.vistimeline.events.TimeLineEvent;
import de.dalretra.components.vistimeline.events.TimeLineEventResponse;
import de.dalretra.components.vistimeline.events.TimeLineEventType;
import de.dalretra.components.vistimeline.options.types.TimeLineAxisOrientation;

/**
 * Test page with one Toolbar (one EDIT button) and one TimeLine (select event); records what reaches the callbacks.
 */
public class ComponentsTestPage extends WebPage {
	private static final long serialVersionUID = 1L;

	final List<String> buttonEvents = new ArrayList<String>();
	final List<String> timeLineEvents = new ArrayList<String>();
	final Toolbar toolbar;
	final TimeLine timeLine;

	public ComponentsTestPage() {
		toolbar = new Toolbar("toolbar") {
			private static final long serialVersionUID = 1L;
			@Override
			protected void OnButtonClick(String event, AjaxRequestTarget target) {
				buttonEvents.add(event);
			}
		};
		// The button's state combines the view flag with WITH_EVENT, and the toolbar is put into
		// the same view state; the click test expects this button to send "Edit".
		toolbar.add(new ToolbarButton().setButtonType(ToolbarButtonType.EDIT).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT));
		toolbar.setViewState(ToolbarState.STATE_VIEW);
		add(toolbar);

		timeLine = new TimeLine("timeline") {
			private static final long serialVersionUID = 1L;
			@Override
			protected void OnTimeLineEvent(TimeLineEventType event, TimeLineEventResponse eventResponse) {
				timeLineEvents.add(event + ":" + eventResponse.getItems());
			}
		};
		// Sets the options whose JSON the render test looks for; the cluster option is left at its
		// default.
		timeLine.getOptions().setOrientation(TimeLineAxisOrientation.top);
		timeLine.getOptions().getEditable().setRemove(true);
		timeLine.getOptions().setOrder("function (a, b) { return b.id - a.id; }");
		// Registers the select event that the Ajax test fires; the handler stores it as the event
		// name, a colon and the item list.
		timeLine.addTimeLineEvent(new TimeLineEvent(TimeLineEventType.select));
		add(timeLine);
	}
}
