/*
 * Item template of the documents calendar view (DocumentsTimeLineListPanel).
 *
 * vis-timeline calls renderPageTemplate(item, element, data) for every item; the option
 * "template" names this function. An item (DmsTimeLineItem) carries:
 *   id      document id
 *   content document title
 *   img     thumbnail url ("../png/<encoded resource>")
 *   style   "cH" (portrait page) or "cW" (landscape or square page)
 *   tags    [{tag, BG, FG}] with bare hex colours, left out when tags are hidden or missing
 *   users   [{user}], left out when users are hidden or missing
 *
 * A DOM element is returned (not an html string), so vis-timeline appends it as it is and
 * titles, tag and user names are set as text only.
 * The element gets the id "docid_<id>" and the class "dnd-drop-target": the drop target of the
 * panel (dropCenter(".dnd-drop-target")) reads the document id from that id.
 */
function renderPageTemplate(item, element, data) {
	var entry = item || data || {};

	var box = document.createElement('div');
	box.className = 'dmstl-item dnd-drop-target';
	if (entry.id !== undefined && entry.id !== null) {
		box.id = 'docid_' + entry.id;
	}

	if (entry.img) {
		var imageBox = document.createElement('div');
		imageBox.className = 'dmstl-image';
		var img = document.createElement('img');
		img.className = (entry.style === 'cH') ? 'cH' : 'cW';
		img.src = entry.img;
		img.alt = '';
		img.draggable = false;
		imageBox.appendChild(img);
		box.appendChild(imageBox);
	}

	var title = document.createElement('div');
	title.className = 'dmstl-title';
	title.textContent = (entry.content !== undefined && entry.content !== null) ? String(entry.content) : '';
	title.title = title.textContent;
	box.appendChild(title);

	if (Array.isArray(entry.tags) && entry.tags.length > 0) {
		var tags = document.createElement('div');
		tags.className = 'dmstl-tags';
		for (var i = 0; i < entry.tags.length; i++) {
			var tagData = entry.tags[i];
			if (!tagData) {
				continue;
			}
			var tag = document.createElement('span');
			tag.className = 'dmstl-tag';
			if (tagData.BG) {
				tag.style.backgroundColor = '#' + tagData.BG;
				tag.style.borderColor = '#' + tagData.BG;
			}
			if (tagData.FG) {
				tag.style.color = '#' + tagData.FG;
			}
			tag.textContent = (tagData.tag !== undefined && tagData.tag !== null) ? String(tagData.tag) : '';
			tags.appendChild(tag);
		}
		box.appendChild(tags);
	}

	if (Array.isArray(entry.users) && entry.users.length > 0) {
		var users = document.createElement('div');
		users.className = 'dmstl-users';
		for (var j = 0; j < entry.users.length; j++) {
			var userData = entry.users[j];
			if (!userData) {
				continue;
			}
			var user = document.createElement('span');
			user.className = 'dmstl-user';
			user.textContent = (userData.user !== undefined && userData.user !== null) ? String(userData.user) : '';
			users.appendChild(user);
		}
		box.appendChild(users);
	}

	return box;
}
