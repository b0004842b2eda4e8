package it.velreria.jwebber;

import it.velreria.kahuna.util.AbstractVersion;

/**
 * Permette di definire la versione jwebber
 */

public class Version extends AbstractVersion {
    
}
