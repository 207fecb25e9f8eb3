package org.jalbevio.dms.helpers;

import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.select2.ISelectData;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;

/**
 * Relations of tags (and other entities) stored in dms_relations. The tag, user, group or module
 * is idrelation1; the document, server or import process is idrelation2. Documents whose tags
 * change are reindexed.
 */
public class DmsDBHelpersTag {

	/**
	 * All relations of the type whose first side is the id, e.g. the TAG_TO_DOCUMENT relations of a
	 * tag.
	 */
	public static List<Relation> getRelatedRelations(int idRelation1, RelationType relationType, int tennant) throws Exception {
		RelationFilterClass rfc = new RelationFilterClass();
		rfc.setIdTenant(tennant);
		rfc.setIdrelation1(idRelation1);
		rfc.setRelationType(relationType);
		return StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
	}

	/**
	 * Replaces the relations of the type that point to the server by one relation for each selected
	 * entry of the list.
	 */
	public static void addReplaceRelations(IVariablesImpl server, List<ISelectData> data, RelationType relationType, String user) throws Exception {
		RelationFilterClass rfc = new RelationFilterClass();
		rfc.setIdrelation2(server.getId());
		rfc.setRelationType(relationType);
		for (Relation relation : StaticLocators.getRelations().getEntities(-1, -1, "", rfc)) {
			StaticLocators.getRelations().deleteEntityById(relation.getId());
		}
		for (ISelectData entry : data) {
			if (Boolean.TRUE.equals(entry.getSelected())) {
				addRelation(relationType, entry.getId(), server.getId(), user, -1);
			}
		}
	}

	/**
	 * Links the tag to the document unless the link exists, then reindexes the document.
	 */
	public static void addTagToDocument(int documentId, Tag tag, String user, int tennant) throws Exception {
		addRelation(RelationType.TAG_TO_DOCUMENT, tag.getId(), documentId, user, tennant);
		StaticLocators.getOpenSearchProcessing().updateDocument(StaticLocators.getDocuments().getEntityById(documentId));
	}

	public static void addTagsToDocuments(HashSet<Integer> documentIds, HashSet<Tag> tags, String user, int tennant) throws Exception {
		for (Integer documentId : documentIds) {
			for (Tag tag : tags) {
				addRelation(RelationType.TAG_TO_DOCUMENT, tag.getId(), documentId, user, tennant);
			}
			StaticLocators.getOpenSearchProcessing().updateDocument(StaticLocators.getDocuments().getEntityById(documentId));
		}
	}

	/**
	 * Afterwards each document carries exactly the given tags.
	 */
	public static void replaceTagsFromDocuments(HashSet<Integer> documentIds, HashSet<Tag> tags, String user, int tennant) throws Exception {
		for (Integer documentId : documentIds) {
			for (Relation relation : getTagRelationsOfDocument(documentId, tennant)) {
				if (!containsTag(tags, relation.getIdrelation1())) {
					StaticLocators.getRelations().deleteEntityById(relation.getId());
				}
			}
			for (Tag tag : tags) {
				addRelation(RelationType.TAG_TO_DOCUMENT, tag.getId(), documentId, user, tennant);
			}
			StaticLocators.getOpenSearchProcessing().updateDocument(StaticLocators.getDocuments().getEntityById(documentId));
		}
	}

	public static void deleteTagsFromDocuments(HashSet<Integer> documentIds, HashSet<Tag> tags, String user, int tennant) throws Exception {
		for (Integer documentId : documentIds) {
			for (Relation relation : getTagRelationsOfDocument(documentId, tennant)) {
				if (containsTag(tags, relation.getIdrelation1())) {
					StaticLocators.getRelations().deleteEntityById(relation.getId());
				}
			}
			StaticLocators.getOpenSearchProcessing().updateDocument(StaticLocators.getDocuments().getEntityById(documentId));
		}
	}

	/**
	 * The id of the default importer: the first (lowest id) import process fed by the web upload
	 * source (IMPORT_FOLDER_TO_IMPORT_PROCESS from source 1), as DmsDefaultData links it; -1 when
	 * there is none or the lookup fails.
	 */
	public static int getDefaultPDFImporterID() {
		int id = -1;
		try {
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setRelationType(RelationType.IMPORT_FOLDER_TO_IMPORT_PROCESS);
			rfc.setIdrelation1(1);
			for (Relation relation : StaticLocators.getRelations().getEntities(-1, -1, "", rfc)) {
				if (id == -1 || relation.getIdrelation2() < id) {
					id = relation.getIdrelation2();
				}
			}
		} catch (Exception e) {
			return -1;
		}
		return id;
	}

	private static List<Relation> getTagRelationsOfDocument(int documentId, int tennant) throws Exception {
		RelationFilterClass rfc = new RelationFilterClass();
		rfc.setIdTenant(tennant);
		rfc.setIdrelation2(documentId);
		rfc.setRelationType(RelationType.TAG_TO_DOCUMENT);
		return StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
	}

	private static boolean containsTag(HashSet<Tag> tags, int tagId) {
		for (Tag tag : tags) {
			if (tag.getId() == tagId) return true;
		}
		return false;
	}

	/**
	 * Adds an active relation unless an equal one exists.
	 */
	private static void addRelation(RelationType relationType, int idRelation1, int idRelation2, String user, int tennant) throws Exception {
		Relation relation = new Relation();
		relation.setIdrelation1(idRelation1);
		relation.setIdrelation2(idRelation2);
		relation.setErstelltAm(new Date());
		relation.setErstelltVon(user);
		relation.setGeaendertAm(relation.getErstelltAm());
		relation.setGeaendertVon(relation.getErstelltVon());
		relation.setIdTenant(tennant);
		relation.setRelationType(relationType);
		relation.setRelationStatus(RelationStatusType.ACTIVE);
		if (StaticLocators.getRelations().getEntityId(relation) == -1) {
			StaticLocators.getRelations().addEntity(relation);
		}
	}
}
