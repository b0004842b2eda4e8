/*
 * Stores files posted to the admin area, using the raw request that the validator put in the fod.
 * A multipart post is read in two passes: form fields first, then the file parts, which are
 * written under a root chosen by the type field. Users without editing rights are kept in a
 * subfolder named after their profile id. A plain request only rebuilds the upload path. Both
 * branches leave bolResultOk, strUploadPath and strResultMsg in the fod for the view.
 */
package it.velreria.jwebber.processRequest;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.bo.Utente;
import it.velreria.mvc.FwGenericServlet;
import it.velreria.mvc.businesslogic.ProcessRequest;
import it.velreria.mvc.exceptions.ProcessingException;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;

public class CMSFileUploadPR extends ProcessRequest {

	public CMSFileUploadPR() {
	}

	public void doProcess(Hashtable<String, Object> fod) throws ProcessingException {
		Utente utente = (Utente) session.getUser();
		// CMSWebAdminRC shows the login to a user without the admin area policy: nothing is stored.
		if (!utente.hasPolicy(CMSConstants.POLICY_ADMIN_AREA_ACCESS)) return;

		ResourceBundle bundle = null;
		if (utente.getLanguage() != null) {
			bundle = ResourceBundle.getBundle("jwebber_dictionary", new Locale(utente.getLanguage(), utente.getLanguage().toUpperCase()), Thread.currentThread().getContextClassLoader());
		}

		// The request is the one stored by the upload validator; the servlet is the framework's
		// instance, needed to map web paths to disk paths.
		HttpServletRequest request = (HttpServletRequest) fod.get("request");
		FwGenericServlet servlet = (FwGenericServlet) fod.get("_fw_servletIstance_fw_");
		String strType = "";
		String strPath = "";
		String strForm = "";
		String strCtrl = "";
		// Results go to the fod as strings, "true" or "false", not as booleans.
		String bolResultOk = "false";
		String strResultMsg = "";
		String strUploadPath = "";
		if (FileUpload.isMultipartContent(request)) {
			try {
				String strNewName = "";
				String strBaseDir = null;
				DiskFileUpload upload = new DiskFileUpload();
				// The body is read once into items, then scanned twice. All fields, fname and type
				// above all, must be known before any file is written, because a field may arrive
				// after the file part.
				List items = upload.parseRequest(request);
				Iterator iter = items.iterator();
				while (iter.hasNext()) {
					FileItem item = (FileItem) iter.next();
					if (item.isFormField()) {
						String name = item.getFieldName();
						String value = item.getString();
						if ("type".equals(name)) {
							strType = value;
						}
						else if ("path".equals(name)) {
							strPath = value;
						}
						else if ("form".equals(name)) {
							strForm = value;
						}
						else if ("ctrl".equals(name)) {
							strCtrl = value;
						}
						else if ("fname".equals(name)) {
							strNewName = value;
						}
					}
				}
				fod.put("type", strType);
				fod.put("path", strPath);
				fod.put("form", strForm);
				fod.put("ctrl", strCtrl);
				fod.put("fname", strNewName);
				// An unrecognised type leaves strUploadPath empty, so the files go relative to the
				// web root.
				if ("OBJECT".equals(strType)) {
					strUploadPath = (String) fod.get(CMSConstants.CMS_OBJECT_ROOT);
				} else if ("IMAGES".equals(strType)) {
					strUploadPath = (String) fod.get(CMSConstants.CMS_IMAGES_ROOT);
				} else if ("ATTACH".equals(strType)) {
					strUploadPath = (String) fod.get(CMSConstants.CMS_ATTACH_ROOT);
				} else if ("THUMB".equals(strType)) {
					strUploadPath = (String) fod.get(CMSConstants.CMS_THUMB_ROOT);
				} else if ("TMPLT".equals(strType)) {
					strUploadPath = (String) fod.get(CMSConstants.CMS_TMPLT_ROOT);
				}

				// strBaseDir is the directory that every written file must stay inside; see
				// isInside.
				strBaseDir = servlet.getServletContext().getRealPath(strUploadPath);
				// la radice del tipo viene creata sotto la web root se manca
				new File(strBaseDir).mkdirs();
				// Editors and superadmins may write anywhere under the type root through the path
				// field; others are confined to their profile folder, which also becomes the
				// containment base.
				if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_CONTENTS_EDITING)
						|| utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN) ) {
					strUploadPath = strUploadPath + "/" + strPath;	
				}
				else {
					String base_path = servlet.getServletContext().getRealPath(strUploadPath + "/" + utente.getIdProfilo());
					strBaseDir = base_path;
					File base_dir = new File(base_path);
					if (!base_dir.exists()) {
						base_dir.mkdir();
					}
					// Example: root "/images", profile 7, path "news/" gives "/images/7/news/".
					// The file name is appended with no separator, so path must end with "/" for
					// the file to land inside that folder.
					strUploadPath = strUploadPath + "/" + utente.getIdProfilo() + "/" + strPath;
				}

				iter = items.iterator();
				while (iter.hasNext()) {
					FileItem item = (FileItem) iter.next();
					if (!item.isFormField()) {
						String strOldName = item.getName();
						// Keeps only the part after the last server File.separator, e.g.
						// "docs/a.png" becomes "a.png" on a server that uses "/".
						strOldName = strOldName.substring(strOldName.lastIndexOf(File.separator) + 1);
						// Without an fname field each file keeps its own name; with one, every
						// file in the post takes it.
						if("".equals(fod.get("fname"))){
							strNewName = strOldName;
						}
						// Set before the write; if the write or a check fails, the catch resets it
						// to false. With several files, the message reports only the last one.
						bolResultOk = "true";
						strResultMsg = strOldName;
						if (!strOldName.equals(strNewName)) {
							strResultMsg += " (con nome: " + strNewName + ")";
						}						
						String outFile = strUploadPath + strNewName;
						outFile = servlet.getServletContext().getRealPath(outFile);
						File file = new File(outFile);
						// Canonical paths resolve "..", so an fname or path that climbs out of the
						// base directory is rejected before anything is written.
						if (!isInside(new File(strBaseDir), file)) {
							throw new IOException("Percorso di destinazione non valido: " + strNewName);
						}
						// The container runs a JSP as a page: one is taken only as a template, from a
						// user who may manage the templates.
						if (file.getName().toLowerCase().matches(".*\\.(jsp|jspf|jspx|xsp)") && !("TMPLT".equals(strType)
								&& (utente.hasPolicy(CMSConstants.POLICY_ADMIN_TEMPLATES) || utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN)))) {
							throw new IOException("Tipo di file non ammesso: " + strNewName);
						}
						item.write(file);
					}
				}
			} catch (Exception e) {
				/*
				 * Loggare l'eccezione
				 */
				logger.error("pop_file_upload", e);
				// Files written before the failure stay on disk even though the result is reported
				// as false.
				bolResultOk = "false";
			}
		} else {
			// Without a multipart body the same values come from ordinary request parameters. No
			// type root is created here; only the profile folder is.
			strType = (String) fod.get("type");
			strPath = (String) fod.get("path");
			strForm = (String) fod.get("form");
			strCtrl = (String) fod.get("ctrl");

			if ("OBJECT".equals(strType)) {
				strUploadPath = (String) fod.get(CMSConstants.CMS_OBJECT_ROOT);
			} else if ("IMAGES".equals(strType)) {
				strUploadPath = (String) fod.get(CMSConstants.CMS_IMAGES_ROOT);
			} else if ("ATTACH".equals(strType)) {
				strUploadPath = (String) fod.get(CMSConstants.CMS_ATTACH_ROOT);
			} else if ("THUMB".equals(strType)) {
				strUploadPath = (String) fod.get(CMSConstants.CMS_THUMB_ROOT);
			} else if ("TMPLT".equals(strType)) {
				strUploadPath = (String) fod.get(CMSConstants.CMS_TMPLT_ROOT);
			}

			if(utente.hasPolicy(CMSConstants.POLICY_ADMIN_CONTENTS_EDITING)
					|| utente.hasPolicy(CMSConstants.POLICY_ADMIN_SUPERADMIN) ) {
				strUploadPath = strUploadPath + "/" + strPath;	
			}
			else {
				String base_path = servlet.getServletContext().getRealPath(strUploadPath + "/" + utente.getIdProfilo());
				File base_dir = new File(base_path);
				if (!base_dir.exists()) {
					base_dir.mkdir();
				}
				strUploadPath = strUploadPath + "/" + utente.getIdProfilo() + "/" + strPath;
			}
		}
		fod.put("bolResultOk", bolResultOk);
		fod.put("strUploadPath", strUploadPath);
		fod.put("strResultMsg", strResultMsg);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. A separator is appended so that "/img/70"
	 * does not count as inside "/img/7". The base itself is not inside, since its path lacks the
	 * trailing separator.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
}
