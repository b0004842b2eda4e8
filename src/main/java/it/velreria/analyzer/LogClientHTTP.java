package it.velreria.analyzer;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/*
 * Simulate a client browser, make an HTTP call to the server,
 * get the HTML/XML page and return it to caller.
 */

public class LogClientHTTP
{

   private String _url;
   /**
    * Stays -1 until getPage has received a response.
    */
   private int _statusCode = -1;
   private boolean _followRedirects = true;
   private int _timeout = 5000;
   /**
    * Null until a page has been fetched with status 200.
    */
   private byte[] responseBody;

   public LogClientHTTP(String url)
   {
      _url = url;
   }

   /** Return the status code.  Needs to be called AFTER {@link #getPage()}. */
   public int getStatusCode()
   {
      return _statusCode;
   }
   
   /** Get the response's body. */
   public byte[] getResponseBody (){
	   return responseBody;
   }
   
   /** Specify if should follow redirects (default is true). */
   public void setFollowRedirects(boolean redirects)
   {
      _followRedirects = redirects;
   }

   /** Set the timeout in milliseconds of connection. */
   public void setTimeout(int timeout)
   {
      _timeout = timeout;
   }

   /** Retrieve the page - the primary function of this class. */
   public String getPage() throws IOException
   {
      HttpClient client = new HttpClient();
      // The timeout applies only to opening the connection, not to reading the response.
      client.getHttpConnectionManager().getParams().setConnectionTimeout(_timeout);
      GetMethod get = new GetMethod(_url);
      get.setFollowRedirects(_followRedirects);
      try
      {
         // execute the GET
         _statusCode = client.executeMethod(get);
         // Any status other than 200 is reported as a failure; with redirects disabled a 3xx
         // status also fails here.
         if (_statusCode != HttpStatus.SC_OK)
            throw new IOException("Method failed: " + get.getStatusLine());
         responseBody  = get.getResponseBody();
      }
      catch (IOException e)
      {
         // Every IOException, including the status failure above, is rethrown with the URL in its
         // message and the original stack trace lost.
         throw new IOException("Unable retrive page " + _url + "cause " + e);
      }
      finally
      {
         // release any connection resources used by the method
         get.releaseConnection();
      }
      // Decoded with the platform default charset, not the charset declared by the response.
      return new String(responseBody);
   }

}
