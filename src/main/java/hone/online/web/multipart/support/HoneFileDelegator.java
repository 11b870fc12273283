/*
 * Stores uploads in a per-day subdirectory under the root, each under a generated name instead of
 * the client's file name.
 */
package hone.online.web.multipart.support;

import hone.core.util.NetAddressUtils;
import hone.online.web.multipart.UploadedFileItem;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.springframework.format.datetime.DateFormatter;
import org.springframework.web.multipart.MultipartFile;

public class HoneFileDelegator extends BaseFileDelegator {

    public HoneFileDelegator(String storeRootDir, List fileList) {
        super(storeRootDir, fileList);
    }

    @Override
    protected UploadedFileItem storeMultipartFile(MultipartFile multipartFile) throws IOException {

        DateFormatter dateFormatter = new DateFormatter("yyyyMMdd");

        // The folder name is the current date formatted as yyyyMMdd, so each day's uploads share
        // one directory.
        String destDir = getStoreRootDir() + File.separator + dateFormatter.print(new Date(), Locale.getDefault());

        File dir = new File(destDir);
        if (!dir.exists()) {
            if (!dir.mkdirs())
                throw new IOException("디렉토리를 생성할 수 없습니다. : " + destDir);
        }

        String fileNameSeparator = "_";
        char fileNameSeparatorChar = '_';

        // The stored name is the NetAddressUtils local address hex string, an underscore, and a
        // random UUID with its hyphens turned into underscores. The client's original name never
        // reaches the path.
        String storeFileName = NetAddressUtils.getHexLocalAddress() + fileNameSeparator
                + UUID.randomUUID().toString().replace(':', fileNameSeparatorChar).replace('-', fileNameSeparatorChar);

        File destFile = new File(destDir, storeFileName);

        multipartFile.transferTo(destFile);

        UploadedFileItem uploadedFile = new UploadedFileItem(multipartFile, destFile);

        return uploadedFile;
    }

}
