package hone.online.web.multipart;

import java.io.IOException;
import java.util.List;

/**
 * Stores uploaded files, then keeps them on commit or removes them on rollback.
 */
public interface FileDelegator {

    /**
     * Store input files
     */
    List<UploadedFileItem> transfer() throws IOException;

    /**
     * Commit stored files
     */
    void commit();

    /**
     * Rollback stored files
     */
    void rollback();

}
