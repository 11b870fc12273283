/*
 * Stores a batch of multipart uploads in one directory under their original file names, and can
 * undo the batch. transfer writes each file and records the result; rollback deletes whatever was
 * recorded, and commit leaves it in place.
 */
package hone.online.web.multipart.support;

import hone.online.web.multipart.FileDelegator;
import hone.online.web.multipart.UploadedFileItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public class BaseFileDelegator implements FileDelegator {

    private List<MultipartFile> multipartFileList = new ArrayList<MultipartFile>();
    /**
     * Grows with every transfer call; it is the list that transfer returns and the list rollback
     * walks.
     */
    private List<UploadedFileItem> resultFileList = new ArrayList<UploadedFileItem>();

    /**
     * Replaced by the constructor argument; setStoreRootDir affects only files stored afterwards.
     */
    private String storeRootDir = "/";

    public BaseFileDelegator(String storeRootDir, List<MultipartFile> fileList) {
        this.storeRootDir = storeRootDir;
        multipartFileList = fileList;
    }

    public String getStoreRootDir() {
        return storeRootDir;
    }

    public void setStoreRootDir(String storeRootDir) {
        this.storeRootDir = storeRootDir;
    }

    @Override
    public List<UploadedFileItem> transfer() throws IOException {

        // If storing throws partway through, the items already stored stay recorded, so rollback
        // can still remove them.
        for (Iterator<MultipartFile> it = multipartFileList.iterator(); it.hasNext();) {
            MultipartFile multipartFile = it.next();

            UploadedFileItem uploadedFile = storeMultipartFile(multipartFile);

            resultFileList.add(uploadedFile);

        }

        return resultFileList;
    }

    @Override
    public void commit() {
        // do nothing, only delete file if rollback called
    }

    @Override
    public void rollback() {
        for (Iterator<UploadedFileItem> it = resultFileList.iterator(); it.hasNext();) {
            UploadedFileItem uploadedFileItem = it.next();

            File uploadedFile = uploadedFileItem.getFile();
            // Only files that still exist are deleted, so running rollback twice, or after a file
            // was removed elsewhere, skips those entries.
            if (uploadedFile.exists()) {
                uploadedFile.delete();
            }
        }
    }

    /**
     * Protected hook: subclasses override it to change where each upload is written and under what
     * name.
     */
    protected UploadedFileItem storeMultipartFile(MultipartFile multipartFile) throws IOException {

        String destDir = storeRootDir;

        File dir = new File(destDir);
        // The directory is created on demand, including any missing parents; if it cannot be
        // created, the store aborts with an IOException.
        if (!dir.exists()) {
            if (!dir.mkdirs())
                throw new IOException("디렉토리를 생성할 수 없습니다. : " + destDir);
        }

        // keep only the last name segment so the client cannot write outside destDir
        File destFile = new File(destDir, new File(multipartFile.getOriginalFilename()).getName());

        multipartFile.transferTo(destFile);

        UploadedFileItem uploadedFile = new UploadedFileItem(multipartFile, destFile);

        return uploadedFile;
    }

}
