package org.jalbevio.dms.web.tags;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.web.template.DmsTemplate;

/**
 * Seite für die Tags: zeigt die Liste der Tags oder ein einzelnes Tag an
 */
public class TagsPage extends DmsTemplate
{
private static final long serialVersionUID = 1L;
private final PageReference _pagefrom;

public TagsPage()
  {
  // The default page shows the tag list.
  this(DmsWebApplicationPages.ApplicationPage.TAGS);
  }

/**
  * Constructor 
  * 
  */
public TagsPage(DmsWebApplicationPages.ApplicationPage appPage)
  {
  super(appPage);
  _pagefrom = null;
  // Swaps in the list for the component with id "contentComponent", which the template must
  // already contain.
  this.replace(new TagsListPanel("contentComponent"));
  }

 /**
  * Constructor mit der Pageference einer Seite, von der die Seite geladen wurde
  * @param pagefrom - PageReference
  */
 public TagsPage(PageReference pagefrom)
   {
   super(DmsWebApplicationPages.ApplicationPage.TAGS);
   this.replace(new TagsListPanel("contentComponent"));
   _pagefrom = pagefrom;
   }

/**
  * Constructor mit der Pageference einer Seite, von der die Seite geladen wurde, und der ID eines Tags
  * @param pagefrom - PageReference
  * @param tagId - ObjektID
  */
 public TagsPage(PageReference pagefrom, int tagId)
   {
   super(DmsWebApplicationPages.ApplicationPage.TAGS);
   // No PageReference-free path exists here. TagPanel receives pagefrom to return to it.
   this.replace(new TagPanel("contentComponent", tagId, pagefrom));
   _pagefrom = pagefrom;
   }

 /**
  * Constructor für die Klasse TagPage mit der Pageference einer Seite, von der die Seite geladen wurde und ein Tag
  * - dann wird ein Tag aufgerufen.
  * @param pagefrom - PageReference
  * @param tagId - ObjektID
  * @param tag - Tag Objekt
  * @param documentId - ID des Dokuments
  */
 public TagsPage(PageReference pagefrom, int tagId, Tag tag, int documentId)
   {
   super(DmsWebApplicationPages.ApplicationPage.TAGS);
   this.replace(new TagPanel("contentComponent", tagId, pagefrom, tag, documentId));
   _pagefrom = pagefrom;
   }

 @Override
 protected void onConfigure()
   {
   super.onConfigure();
   }

public Page getPageFrom()
  {
   // Null when the page was built without a referring page.
   if (_pagefrom != null)
  {
  return _pagefrom.getPage();
  }
  else
  {
   return null;
  }

  }
}
