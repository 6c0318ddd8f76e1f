/*
 * Computes MD5 digests as lowercase hex and cuts a file into numbered bursts for upload. md5File
 * streams the whole file in 8192-byte reads; getFileBurstData reads one burst by random access and
 * returns it as a FileBurstInfo marked for upload, carrying its bytes, length and own MD5. Both
 * methods turn IO and digest errors into null.
 */
package com.branefen.libaccount.util;

import com.branefen.libaccount.http.entity.fileupload.FileBurstInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * 文件 MD5 与分片读取（分片 2 MB，序号从 1 开始）
 */
public class MD5 {

    /**
     * Equals 2 * 1024 * 1024 bytes; every burst except the last has exactly this length.
     */
    public static final int BURST_SIZE = 2097152;

    /**
     * 整个文件的 MD5，读取失败时为 null
     */
    public static String md5File(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop; an empty file yields the digest
            // of no bytes.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return DES.toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * 第 index 片的数据、长度和 MD5；片不存在或读取失败时为 null
     */
    public static FileBurstInfo getFileBurstData(String filePath, int index) {
        try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
            // Computed as a long because index 1025 gives 1024 * 2097152 = 2^31, which overflows
            // int. Example: a 5,000,000-byte file has bursts 1 to 3; index 4 would start at
            // 6291456, past the end, so it returns null, as does any index below 1.
            long offset = (long) (index - 1) * BURST_SIZE;
            if (index < 1 || offset >= file.length()) {
                return null;
            }
            // The last burst is shorter: in the example above, burst 3 starts at 4194304 and holds
            // 805696 bytes; the cast is safe because the value never exceeds BURST_SIZE.
            byte[] data = new byte[(int) Math.min(BURST_SIZE, file.length() - offset)];
            file.seek(offset);
            // readFully throws EOFException, an IOException, if the file has shrunk in the
            // meantime, and the result is then null.
            file.readFully(data);
            FileBurstInfo burst = new FileBurstInfo(index, true);
            burst.setData(data);
            burst.setSize(data.length);
            burst.setToken(DES.toHex(MessageDigest.getInstance("MD5").digest(data)));
            return burst;
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
