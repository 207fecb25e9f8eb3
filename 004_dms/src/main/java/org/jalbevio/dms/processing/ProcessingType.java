/*
 * Pairs each processing operation with the Class that carries it out and the Class of the result
 * it produces. Both are fixed at construction and returned unchanged by the getters. Delete,
 * full-delete and undelete report a Boolean, change and restore report a Document array, split
 * reports a List, and module, import and merge report a single Document.
 */
package org.jalbevio.dms.processing;

import java.util.List;

import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.processing.api.ModuleProcessing;
import org.jalbevio.dms.processing.imports.ImportProcessing;
import org.jalbevio.dms.processing.pdf.ChangeProcessing;
import org.jalbevio.dms.processing.pdf.DeleteProcessing;
import org.jalbevio.dms.processing.pdf.FullDeleteProcessing;
import org.jalbevio.dms.processing.pdf.MergeProcessing;
import org.jalbevio.dms.processing.pdf.RestoreProcessing;
import org.jalbevio.dms.processing.pdf.SplittProcessing;
import org.jalbevio.dms.processing.pdf.UndeleteProcessing;

public enum ProcessingType
{
    APPLY_MODULE(ModuleProcessing.class, Document.class),
    DOCUMENT_IMPORT(ImportProcessing.class, Document.class),
    CHANGE_DOCUMENT(ChangeProcessing.class, Document[].class),
    DELETE_DOCUMENT(DeleteProcessing.class, Boolean.class),
    FULL_DELETE_DOCUMENT(FullDeleteProcessing.class, Boolean.class),
    MERGE_DOCUMENT(MergeProcessing.class, Document.class),
    /**
     * List.class is a raw type, so the element type of the split result is not recorded here.
     */
    SPLITT_DOCUMENT(SplittProcessing.class, List.class),
    UNDELETE_DOCUMENT(UndeleteProcessing.class, Boolean.class),
    RESTORE_DOCUMENT(RestoreProcessing.class, Document[].class);

    private final Class<?> _processingClass;
    private final Class<?> _rcClass;

    ProcessingType(Class<?> processingClass, Class<?> rcClass) {
        this._processingClass = processingClass;
        this._rcClass = rcClass;
    }

    public Class<?> getProcessingClass() {
        return _processingClass;
    }

    public Class<?> getReturnClass() {
        return _rcClass;
    }
}
