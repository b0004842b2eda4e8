/*
 * Servlet that sends a file from inside the web application's directory as a download, chosen by
 * the "path" request parameter. The parameter is mapped to a real path through the servlet
 * context, and files under WEB-INF or META-INF are refused. The content is streamed as
 * application/octet-stream with an attachment header.
 */
package it.velreria.jwebber;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CMSDownloadFile extends HttpServlet{
	
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String nomefile = null;
        FileInputStream fileinputstream = null;
    	 
        try{
            // The output stream is taken before any check, so a refused request ends with an empty
            // body and no content type set.
            ServletOutputStream servletoutputstream = response.getOutputStream();
            byte buffer[] = new byte[4096];
            nomefile = request.getParameter("path");
            // rifiuta percorsi che escono dalla directory richiesta
            if (nomefile == null || nomefile.indexOf("..") >= 0)
                return;
            
            ServletContext context = request.getSession().getServletContext();
            File file = new File(context.getRealPath(nomefile));
            // le directory riservate dell'applicazione non sono scaricabili
            if (isUnder(file, context.getRealPath("/WEB-INF")) || isUnder(file, context.getRealPath("/META-INF")))
                return;

            fileinputstream = new FileInputStream(file);
            response.setContentType("application/octet-stream");
            // Only the last path segment is sent as the download name.
            response.setHeader("Content-Disposition", "attachment;filename=" + file.getName() );
            int len = -1;

            while((len = fileinputstream.read(buffer)) != -1) {
                servletoutputstream.write(buffer, 0, len);
                servletoutputstream.flush();
            }

            servletoutputstream.close();
        }
        catch(Throwable throwable) {}
        finally {
            // the file is released also when the client aborts or a read or write fails
            if (fileinputstream != null)
                fileinputstream.close();
        }
    }

    /**
     * Compares canonical paths, so "." segments and symbolic links are resolved first; adding the
     * separator keeps "/WEB-INFX" from counting as under "/WEB-INF". A null base yields false.
     */
    private static boolean isUnder(File file, String base) throws IOException {
        if (base == null)
            return false;
        String basePath = new File(base).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
    }
}
