/*
 * Identity of a processing run, read by InfoHandler and DocumentRelations to stamp log entries and
 * relations with user, tenant and process.
 */
package org.jalbevio.dms.processing;

public interface IPdfDocumentProcessing 
{
    public void setUserName(String userName);
    public String getUserName();
    
    public void setIdTenant(int idTenant);
    public int getIdTenant();
    
    public void setUserId(int userId);
    public int getUserId();
    
    public void setProcessId(int processId);
    public int getProcessId();
    
    public String getProcessingName();
}
