/*
 * Administration page that fills its contentComponent slot with the FTP server list or, given an
 * id, with the editor panel for that server, and keeps a reference to the page it was opened from.
 */
package org.jalbevio.dms.web.server.ftp;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.web.template.DmsTemplate;

public class FTPServersPage  extends DmsTemplate 
{
    private static final long serialVersionUID = 1L;
    
    private final static DmsWebApplicationPages.ApplicationPage _appPage = DmsWebApplicationPages.ApplicationPage.ADMINSTRATION;
    private PageReference _pagefrom;

    public FTPServersPage()
    {
        this(null);
    }
    
    public FTPServersPage(PageReference pagefrom)
    {
        super(_appPage);  
       
        replace(new FTPServersPanelViewList("contentComponent"));
        
        _pagefrom = pagefrom;
    }

    public FTPServersPage(PageReference pagefrom, int ftpServerId)
    {
        super(_appPage);
        // The page reference becomes the editor's origin, so closing the editor sends the browser
        // back to that page.
        replace(new FTPServerPanel("contentComponent", ftpServerId, pagefrom));
  
        _pagefrom = pagefrom;
    }    
    
    @Override
    protected void onConfigure()
    {
        super.onConfigure();
    }

    /**
     * Null when the page was opened without a source page.
     */
    public Page getPageFrom()
    {   
        if(_pagefrom != null)
            return _pagefrom.getPage();
        
        return null;
    }
            
}
