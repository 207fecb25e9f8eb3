/*
 * Makes a document's tag and user relations match a given set of ids, within the tenant of the
 * supplied processing context. Each apply method first loads the document's existing relations of
 * one type and deletes those whose id is not in the array. It then adds one relation per id
 * through addRelationToDocument, which skips rows that getEntityId already finds. Created and
 * changed stamps use the context's user name.
 */
package org.jalbevio.dms.processing;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.loghelpers.DocumentRelationsLogObject;

public class DocumentRelations implements Serializable
{
	private static final long serialVersionUID = 1L;
    private static final String className = "DocumentRelations";

	private final DmsProcessingMapper dmp;
	private final IPdfDocumentProcessing importProcessing;

	public DocumentRelations(DmsProcessingMapper dmp, IPdfDocumentProcessing importProcessing)
	{
		this.dmp = dmp;
		this.importProcessing = importProcessing;
	}
	
	/**
	 * Example: with existing tags 3 and 5 and tags {5, 7}, the tag 3 relation is deleted and 5 is
	 * kept because getEntityId finds it. Tag 7 is added. A null or empty array deletes every tag
	 * and adds none.
	 */
	public void applyTags(int documentId, int[] tags) throws DmsException
	{
		try
		{
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setIdTenant(importProcessing.getIdTenant());
			// For TAG_TO_DOCUMENT the tag is idrelation1 and the document is idrelation2, so the
			// filter matches on idrelation2.
			rfc.setIdrelation2(documentId);
			rfc.setRelationType(RelationType.TAG_TO_DOCUMENT);
			List<Relation> relationsToDelete = dmp.getRelationsDB().getEntities(-1L, -1L, "", rfc);
			
			if (relationsToDelete.size() > 0)
			{
				for(Relation relationToDelete:relationsToDelete)
        		{
					if (!relationExists(tags, relationToDelete.getIdrelation1()))
					{
        				dmp.getRelationsDB().deleteEntityById(relationToDelete.getId());	
					}
        		}
			}
			
			if (tags != null)
			{
				for(int tagId:tags)
				{
					addIdToDocument(RelationType.TAG_TO_DOCUMENT, documentId, tagId);
				}	
			}
		}
		catch(Exception e)
		{
			DocumentRelationsLogObject drlo = new DocumentRelationsLogObject(); 
			drlo.documentId = documentId;
 		
			// Any failure, including one after some deletions already ran, is rethrown as 440
			// carrying the document id.
			throw new DmsException(440, "E", className, "applyTags", null, e, drlo);
		}
	}
	
	public void applyUsers(int documentId, int[] users) throws DmsException
	{
		try
		{
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setIdTenant(importProcessing.getIdTenant());
			// DOCUMENT_TO_USER stores the document as idrelation1 and the user as idrelation2, the
			// reverse of tags.
			rfc.setIdrelation1(documentId);
			rfc.setRelationType(RelationType.DOCUMENT_TO_USER);
			List<Relation> relationsToDelete = dmp.getRelationsDB().getEntities(-1L, -1L, "", rfc);
			
			if (relationsToDelete.size() > 0)
			{
				for(Relation relationToDelete:relationsToDelete)
        		{
					if (!relationExists(users, relationToDelete.getIdrelation2()))
					{
        				dmp.getRelationsDB().deleteEntityById(relationToDelete.getId());	
					}
        		}
			}
			
			if (users != null)
			{
				for(int userId:users)
				{
					addDocumentToId(RelationType.DOCUMENT_TO_USER, documentId, userId);
				}	
			}
		}
		catch(Exception e)
		{
			DocumentRelationsLogObject drlo = new DocumentRelationsLogObject(); 
			drlo.documentId = documentId;
 		
			throw new DmsException(441, "E", className, "applyUsers", null, e, drlo);
		}
	}		
	
	/**
	 * addIdToDocument and addDocumentToId differ only in argument order, which decides which id
	 * lands in idrelation1.
	 */
	private void addIdToDocument(RelationType relationType, int documentId, int idToAdd) throws Exception
	{
		addRelationToDocument(relationType, idToAdd, documentId);
	}
	
	private void addDocumentToId(RelationType relationType, int documentId, int idToAdd) throws Exception
	{
		addRelationToDocument(relationType, documentId, idToAdd);
	}
	
	private void addRelationToDocument(RelationType relationType, int idRelation1, int idRelation2) throws Exception
	{
		Relation relation = new Relation();
		relation.setIdrelation1(idRelation1);
		relation.setIdrelation2(idRelation2);
		relation.setErstelltAm(new Date());
		relation.setErstelltVon(this.importProcessing.getUserName());
		relation.setGeaendertAm(relation.getErstelltAm());
		relation.setGeaendertVon(relation.getErstelltVon());
		relation.setIdTenant(this.importProcessing.getIdTenant());
		relation.setRelationType(relationType);
		relation.setRelationStatus(RelationStatusType.ACTIVE);
		// Matching is left to getEntityId; a new row is written only when it returns -1.
		int id = this.dmp.getRelationsDB().getEntityId(relation);
		if (id == -1)
			this.dmp.getRelationsDB().addEntity(relation);
	}	
	
	private boolean relationExists(int[] selected, int idrelation)
	{
		// A null selection counts as empty, so the caller deletes every existing relation.
		if (selected == null)
			return false;
		
		for(int id:selected)
		{
			if (id == idrelation)
				return true;
		}
			
		return false;
	}
	
}
