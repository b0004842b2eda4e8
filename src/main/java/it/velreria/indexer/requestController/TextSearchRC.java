/*
 * Picks the page to show for a text search request.
 */
package it.velreria.indexer.requestController;

import it.velreria.mvc.businesslogic.RequestController;
import it.velreria.mvc.exceptions.ProcessingException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;

public class TextSearchRC extends RequestController {

  public int doControl(Hashtable<String, Object> fod, HttpServletResponse response, Session session) throws ProcessingException {
    int pageIndex = 0;
    String action = (String)fod.get("action");
    // Both branches yield page 0, so the index is 0 whatever the action.
    if("Search".equals(action)){
      pageIndex = 0; // cerca
    }
    return pageIndex;
  }

}
