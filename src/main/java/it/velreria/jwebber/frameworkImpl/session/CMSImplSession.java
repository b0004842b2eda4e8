package it.velreria.jwebber.frameworkImpl.session;

import it.velreria.mvc.session.StandardSession;

/**
 * <p/>
 * Estende la super-classe StandardSession
 *
 * @see StandardSession
 *
 */
public class CMSImplSession extends StandardSession{
    /**
     * Adds no state and leaves all construction to StandardSession.
     */
    public CMSImplSession(){
    	super();
    }
}
