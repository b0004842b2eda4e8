/*
 * Runs a full-text query through a NutchBean opened for the anonymous profile and stores the hits
 * for the page to render. Paging values come from the form data, with defaults where they are
 * absent, and the index is searched for enough hits to cover the requested page. The selected
 * hits, their details and their summaries go back into fod under "show", "details" and
 * "summaries", with the total under "totHits". The whole search is skipped when fod already holds
 * TEXT_SEARCH_ERROR. The clusterer is created once per class load and shared by every instance.
 */
package it.velreria.indexer.processRequest;

import it.velreria.jwebber.CMSConstants;
import it.velreria.mvc.businesslogic.ProcessRequest;
import it.velreria.mvc.exceptions.ProcessingException;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletContext;

import net.nutch.clustering.OnlineClusterer;
import net.nutch.clustering.OnlineClustererFactory;
import net.nutch.plugin.PluginRuntimeException;
import net.nutch.searcher.Hit;
import net.nutch.searcher.HitDetails;
import net.nutch.searcher.Hits;
import net.nutch.searcher.NutchBean;
import net.nutch.searcher.Query;
import net.nutch.util.NutchConf;

public class TextSearchPR extends ProcessRequest {

  public void doProcess(Hashtable<String, Object> fod) throws ProcessingException {
	  
	  if(fod.get("TEXT_SEARCH_ERROR")==null){

	    session.getUser();
	    String profilo = CMSConstants.PROFILO_ANONIMO.toLowerCase();
	    String queryString = (String) fod.get("query");
	    String curPage = (String) fod.get("curPage");
	    try{
	      NutchBean bean = NutchBean.get((ServletContext)fod.get("application"), "", profilo);
	
	      boolean clusteringAvailable = (clusterer != null);
	
	      String clustering = "";
	      // Clustering is used only when a clusterer was loaded and the form asks for it with
	      // "yes".
	      if((clusteringAvailable) && ("yes".equals(fod.get("clustering"))))
	        clustering = "yes";
	
	      int start = 0;			  // first hit to display
	      String startString = (String)fod.get("start");
	      if (startString != null)
	        start = Integer.parseInt(startString);
	      
	      int hitsPerPage = 10;			  // number of hits to display
	      String hitsString = (String)fod.get("hitsPerPage");
	      if (hitsString != null)
	        hitsPerPage = Integer.parseInt(hitsString);
	
	      int hitsPerSite = 2;            // max hits per site
	      String hitsPerSiteString = (String)fod.get("hitsPerSite");
	      if (hitsPerSiteString != null)
	        hitsPerSite = Integer.parseInt(hitsPerSiteString);
	
	      Query query = Query.parse(queryString);
	
	      // with clustering more hits are retrieved than those shown in the page
	      int hitsToRetrieve = (clusteringAvailable && clustering.equals("yes")) ?   HITS_TO_CLUSTER : hitsPerPage;
	
	      Hits hits = bean.search(query, start + hitsToRetrieve, hitsPerSite);
	      int end = Math.min(hits.getLength(), start + hitsPerPage);
	      int length = end-start;
	
	      // Example with start=10, hitsPerPage=10 and no clustering: 20 hits are requested; if 15
	      // come back, end=min(15,20)=15 and getHits(10,5) selects the last five.
	      end = Math.min(hits.getLength(), start + hitsToRetrieve);
	
	      fod.put("totHits", new StringBuilder().append(hits.getTotal()).toString());
	
	      Hit [] show = hits.getHits(start, end-start);
	      HitDetails [] details = bean.getDetails(show);
	      String [] summaries = bean.getSummary(details, query);
	
	      fod.put("show", show);
	      fod.put("details", details);
	      fod.put("summaries", summaries);
	
	    } catch (IOException e) {
	      // An I/O failure is logged and leaves fod without search results.
	      logger.error("IOException", e);
	    }
    }
  }

  private static final int HITS_TO_CLUSTER =
    NutchConf.getInt("extension.clustering.hits-to-cluster", 100);
  private static OnlineClusterer clusterer = null;


  static {
	    try {
	      // A PluginRuntimeException leaves clusterer null, which turns clustering off for every
	      // search.
	      clusterer = OnlineClustererFactory.getOnlineClusterer();
	    } catch (PluginRuntimeException ignored) {
	    }
	  }

}
