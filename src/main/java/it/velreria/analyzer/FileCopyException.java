/*
 * IOException subtype that carries only a message and no cause.
 */
package it.velreria.analyzer;

import java.io.IOException;

class FileCopyException extends IOException {
    public FileCopyException (String msg) {
        super (msg);
    }
}
