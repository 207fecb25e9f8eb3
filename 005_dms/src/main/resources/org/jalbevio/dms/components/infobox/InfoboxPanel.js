/*
 * Client part of InfoboxPanel: shows the notification box with the given markup id and hides it
 * again after ms milliseconds. Error boxes stay until they are clicked; a click hides any box.
 * Called by InfoboxPanel.java on DOM ready and after Ajax updates: showInfoBoxNotification(id, ms).
 */
var infoBoxTimers = infoBoxTimers || {};

function hideInfoBoxNotification(id) {
	if (infoBoxTimers[id]) {
		clearTimeout(infoBoxTimers[id]);
		delete infoBoxTimers[id];
	}
	var box = document.getElementById(id);
	if (box) {
		box.classList.remove('infobox_show');
		box.classList.add('infobox_hide');
	}
}

function showInfoBoxNotification(id, ms) {
	var box = document.getElementById(id);
	if (!box) {
		return;
	}
	if (infoBoxTimers[id]) {
		clearTimeout(infoBoxTimers[id]);
		delete infoBoxTimers[id];
	}
	box.classList.remove('infobox_hide');
	box.classList.add('infobox_show');
	if (!box.classList.contains('error') && ms > 0) {
		infoBoxTimers[id] = setTimeout(function() {
			hideInfoBoxNotification(id);
		}, ms);
	}
}

if (!window.infoBoxClickBound) {
	window.infoBoxClickBound = true;
	document.addEventListener('click', function(event) {
		var el = event.target;
		while (el && el !== document) {
			if (el.classList && el.classList.contains('infobox') && el.id) {
				hideInfoBoxNotification(el.id);
				return;
			}
			el = el.parentNode;
		}
	});
}
