/*
 * Turns a module's tags text into Tag entities. The text is split on ';' into entries and each
 * entry on '|' into value, foreground colour and background colour; entries without exactly three
 * fields are skipped. Both overloads strip '#' from the colours, use the value as name, set group
 * "NA" and create a UUID before looking the tag up. The session overload adds missing tags and
 * reports errors against the session. The mapper overload returns only tags that are already
 * stored.
 */
package org.jalbevio.dms.helpers;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;

public class ModuleTagHelper implements  Serializable {
	// tags are seperated by ';'
	// fields separated by '|'
	// Tag1Value|#FFFFFF|#FFFFFF;Tag2Value|#FFFFFF|#FFFFFF
	private static final String tagsDelim = ";";
	/**
	 * String.split treats its argument as a regular expression, so the bar is escaped. A bare '|'
	 * would split between every character.
	 */
	private static final String tagDelim = "\\|";
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	public static List<Tag> getTagListFromModule(ApiModuleImpl apiModule, DmsWebSession session) {
		if (apiModule == null)
			return null;
		if (apiModule.getTags() == null)
			return null;
		List<Tag> lstTags = new LinkedList<Tag>();
		// Example: "Urgent|#FF0000|#FFFFFF" yields value Urgent, foreground FF0000 and background
		// FFFFFF. "Urgent|#FF0000|" splits into only two fields because split drops trailing empty
		// strings, so that entry is skipped.
		String tagsArr[] = apiModule.getTags().split(tagsDelim);
		for (String stag:tagsArr) {
			String tagArr[] = stag.split(tagDelim);
			if (tagArr != null && tagArr.length == 3) {
				Tag tag = new Tag();
				tag.setTagValue(tagArr[0]);
				tag.setTagFgColor(tagArr[1].replaceAll("#", ""));
				tag.setTagBgColor(tagArr[2].replaceAll("#", ""));
				tag.setTagName(tag.getTagValue());
				tag.setTagGroup("NA");
				tag.setIdTenant(session.getCurrentTenantId());
				// create UUID
				EntityUUID.createTagUUID(tag);
				try {
					// A result of -1 means the tag was not found, and the tag is then created for
					// the current tenant. An exception for one tag is reported and the loop
					// continues with the next entry.
					int tagId = StaticLocators.getTags().getEntityId(tag);
					// check has access to the tag or should be added
					if (tagId == -1) {
						// add dates, user etc.
						tag.setGeaendertAm(new Date());
						tag.setGeaendertVon(session.getCurrentUser());
						tag.setErstelltAm(tag.getGeaendertAm());
						tag.setErstelltVon(tag.getGeaendertVon());
						// add tag
						tagId = StaticLocators.getTags().addEntity(tag);
					}
					lstTags.add(StaticLocators.getTags().getEntityById(tagId));
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", "ModuleTagHelper", "getTagListFromModule", null, null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, session);
				}
			}
		}
		return lstTags;
	}

	/**
	 * This overload sets no tenant id and never adds tags. Errors are reported with a null
	 * session.
	 */
	public static List<Tag> getTagListFromModule(ApiModuleImpl apiModule, DmsProcessingMapper dmp) {
		if (apiModule == null)
			return null;
		if (apiModule.getTags() == null)
			return null;
		List<Tag> lstTags = new LinkedList<Tag>();
		String tagsArr[] = apiModule.getTags().split(tagsDelim);
		for (String stag:tagsArr) {
			String tagArr[] = stag.split(tagDelim);
			if (tagArr != null && tagArr.length == 3) {
				Tag tag = new Tag();
				tag.setTagValue(tagArr[0]);
				tag.setTagFgColor(tagArr[1].replaceAll("#", ""));
				tag.setTagBgColor(tagArr[2].replaceAll("#", ""));
				tag.setTagName(tag.getTagValue());
				tag.setTagGroup("NA");
				// create UUID
				EntityUUID.createTagUUID(tag);
				try {
					int tagId = dmp.getTagsDB().getEntityId(tag);
					// only existing tags are returned
					if (tagId != -1) {
						lstTags.add(dmp.getTagsDB().getEntityById(tagId));
					}
				} catch (Exception e) {
					DmsException dmsException = new DmsException(1000,
							"E", "ModuleTagHelper", "getTagListFromModule", null, null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, null);
				}
			}
		}
		return lstTags;
	}

}
