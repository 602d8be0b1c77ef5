/*
 * Creates and extracts zip archives on the local file system. Two recursive writers add files and
 * folders: addFileToZip, shared by zipFiles and zipFilesWithComment, and addEntryToZip, used by
 * zipFile. unzipMatching and extractAll both extract entries and reject any entry whose canonical
 * path leaves the target folder. getEntryName, getEntryComment, getExtractFile and extractAll
 * re-encode names between GB2312 and ISO-8859-1 bytes.
 */
package com.melnovio.clean.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * 1 MiB, used for stream buffering and copy buffers by zipFiles, zipFilesWithComment,
     * unzipMatching and addFileToZip. extractAll and addEntryToZip use smaller buffers of their
     * own.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    /**
     * 压缩文件夹
     *
     * @throws IOException
     */
    public static void zipFiles(ArrayList<File> srcFiles, File zippedFile) throws IOException {
        // Each source file or folder becomes a top-level entry named after itself. The stream is
        // closed even if adding a file throws.
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zippedFile), BUFFER_SIZE));
        try {
            // ZipOutputStream.STORED is 0, so this sets deflate level 0. Entries still use the
            // DEFLATED method, but their data is not compressed.
            zos.setLevel(ZipOutputStream.STORED);
            for (File f : srcFiles) {
                addFileToZip(f, zos, "");//递归调用出口写在了这个函数里面
            }
        } finally {
            zos.close();
        }
    }

    /**
     * Same entry layout as zipFiles, but at the default compression level. The archive comment is
     * written into the central directory when the stream closes, so it has to be set before close.
     */
    public static void zipFilesWithComment(ArrayList<File> srcFiles, File zippedFile, String comment) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zippedFile), BUFFER_SIZE));
        for (File f : srcFiles) {
            addFileToZip(f, zos, "");//递归调用出口写在了这个函数里面
        }
        zos.setComment(comment);
        zos.close();
    }


    /**
     * 解压指定 zip 文件中指定 包含 关键字的文件到指定目录
     *
     * @throws IOException
     */
    public static ArrayList<File> unzipMatching(File zipFile, String outputFolder, String keywordContained) throws IOException {
        //create output directory if it doesn't exist
        ArrayList<File> fileList = new ArrayList<File>();
        // Only the last level of the output folder is created here; each file's parent folders are
        // created below.
        File folder = new File(outputFolder);
        if (!folder.exists()) {
            folder.mkdir();
        }

        ZipFile zfile = new ZipFile(zipFile);
        try {
        Enumeration zList = zfile.entries();
        ZipEntry ze = null;
        while (zList.hasMoreElements()) {
            ze = (ZipEntry) zList.nextElement();
            String zeName = ze.getName();
            // A plain substring test on the full entry path, so an empty keyword matches every
            // entry.
            if (zeName.contains(keywordContained)) { // 仅解压包含指定关键字的文件
                InputStream in = zfile.getInputStream(ze);
                String upzipName = outputFolder + File.separator + ze.getName();
                File path = new File(upzipName);
                // Resolving paths canonically catches ".." segments and absolute names. With
                // outputFolder /data/out, an entry "../x" resolves to /data/x and aborts the
                // extraction with an IOException. Files already written stay in place.
                if (!path.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + zeName);
                }
                if (!path.exists()) {
                    File fileDir = path.getParentFile();// 得到文件目录名
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();// 创建相应的目录
                    }
                    path.createNewFile();
                }

                OutputStream out = new FileOutputStream(path);
                byte bf[] = new byte[BUFFER_SIZE];
                int j = 0;
                while ((j = in.read(bf)) > 0) {
                    out.write(bf, 0, j);// 根据读取的长度写入到输出流
                }
                in.close();
                out.close();
                // The returned files are in archive order.
                fileList.add(path);
            }

        }
        } finally {
            zfile.close();
        }

        return fileList;
    }


    /**
     * Names pass through getEntryName, so a non-ASCII name comes back re-encoded rather than as
     * stored in the archive.
     */
    public static ArrayList<String> readEntryNames(File zip) throws IOException {
        ArrayList<String> names = new ArrayList<>();
        Enumeration<?> zList = ZipUtils.getZipEntries(zip);
        while (zList.hasMoreElements()) {
            ZipEntry ze = (ZipEntry) zList.nextElement();
            String folderName = ZipUtils.getEntryName(ze);
            names.add(folderName);
        }
        return names;
    }

    public static Enumeration<?> getZipEntries(File path)
            throws IOException {
        ZipFile zfile = new ZipFile(path);
        return zfile.entries();
    }

    public static String getEntryComment(ZipEntry zipEntry)
            throws UnsupportedEncodingException {
        String comment = zipEntry.getComment();
        if (comment == null) {
            return null;
        }
        // Same byte re-encoding as getEntryName; a missing comment stays null.
        return new String(comment.getBytes("GB2312"), "8859_1");
    }

    public static String getEntryName(ZipEntry zipEntry)
            throws UnsupportedEncodingException {
        String entryName = zipEntry.getName();
        // The name is turned into its GB2312 bytes, and each byte is read back as one ISO-8859-1
        // character. ASCII names come out unchanged, and extractAll and getExtractFile apply the
        // reverse step.
        return new String(entryName.getBytes("GB2312"), "8859_1");
    }

    /**
     * 递归压缩文件和多级目录下的文件
     *
     * @param file   被递归遍历的文件或文件夹
     * @param zos    zip输出流
     * @param parent file的父级目录
     * @throws IOException
     */
    private static void addFileToZip(File file, ZipOutputStream zos, String parent) throws IOException {
        //生成压缩后的文件路径名
        String newParent = parent + (parent.trim().length() == 0 ? "" : File.separator) + file.getName();
        // Folder names are joined with File.separator, which is "/" on Android. The first level
        // gets no leading separator, so a folder "logs" holding "a.txt" yields the entry
        // "logs/a.txt".
        String entryName = newParent;
        if (!file.isDirectory()) {
            byte[] dataByte = new byte[BUFFER_SIZE];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
            try {
                zos.putNextEntry(new ZipEntry(entryName));
                int length = 0;
                while ((length = bis.read(dataByte)) != -1) {
                    zos.write(dataByte, 0, length);
                }
            } finally {
                bis.close();
            }
            zos.flush();
            //关闭流，否则上一个文件会被下一个流写入内容
            zos.closeEntry();
        } else {
            // An empty folder adds no entry of its own. listFiles returns null for a path it
            // cannot list.
            File[] files = file.listFiles();
            for (File f : files) {
                addFileToZip(f, zos, entryName);
            }
        }
    }

    public static int extractAll(File zipFile, String folderPath) throws IOException {
        // mkdirs creates every missing level of the target path.
        if (!new File(folderPath).exists()) {
            new File(folderPath).mkdirs();
        }

        ZipFile zFile = new ZipFile(zipFile);
        try {
        Enumeration<? extends ZipEntry> entries = zFile.entries();
        byte[] bytesIn = new byte[1024];
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();

            //如果是空文件夹，直接创建出来，不用继续
            if (entry.isDirectory()) {
                // Directory entries get the same ISO-8859-1-to-GB2312 decoding as file names, but
                // mkdir creates only the last level. A folder whose parent does not exist yet is
                // not created here; it appears once a file inside it is extracted.
                String uzipName = folderPath + "/" + entry.getName();
                String decodeName = new String(uzipName.getBytes("8859_1"), "GB2312");
                (new File(decodeName)).mkdir();
                continue;
            }

            File file = getExtractFile(folderPath, entry.getName());
            // The check runs on the decoded path that will actually be written.
            if (!file.getCanonicalPath().startsWith(new File(folderPath).getCanonicalPath() + File.separator)) {
                throw new IOException("Entry is outside of the target dir: " + entry.getName());
            }
            OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                InputStream in = new BufferedInputStream(zFile.getInputStream(entry));
                try {
                    int read = 0;
                    while ((read = in.read(bytesIn, 0, 1024)) != -1) {
                        out.write(bytesIn, 0, read);
                    }
                } finally {
                    in.close();
                }
            } finally {
                out.close();
            }

        }
        } finally {
            zFile.close();
        }
        // Returns 0 whenever extraction completes; failures surface only as IOException.
        return 0;
    }

    /**
     * Splits the name on "/", decodes each segment from ISO-8859-1 bytes to GB2312, creates the
     * parent folders, and returns the target file. Example: "docs/readme.txt" under /data/out
     * creates /data/out/docs and returns /data/out/docs/readme.txt. A name without "/" is used
     * without decoding.
     */
    public static File getExtractFile(String path, String filename) {
        String[] dirs = filename.split("/");
        File file = new File(path);

        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                String folderName = dirs[i];
                try {
                    folderName = new String(folderName.getBytes("8859_1"), "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                file = new File(file, folderName);
            }

            if (!file.exists())
                file.mkdirs();
            String fileName = dirs[dirs.length - 1];
            try {
                fileName = new String(fileName.getBytes("8859_1"), "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return new File(file, fileName);
        } else

            return new File(file, filename);
    }

    /**
     * Entries are named relative to the parent of filePath. Zipping /sdcard/a/b when it holds
     * c.txt gives the single entry "b/c.txt".
     */
    public static void zipFile(String filePath, String zippedFile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zippedFile));
        File realFile = new File(filePath);
        String path = realFile.getParent() + File.separator;
        String name = realFile.getName();
        addEntryToZip(path, name, zos);
        zos.finish();
        zos.close();
    }


    /**
     * path ends with a separator, and srcFile is the relative entry name. Files are copied with a
     * 4 KiB buffer. An empty folder is written as a directory entry ending in the separator, so it
     * survives extraction.
     */
    private static void addEntryToZip(String path, String srcFile, ZipOutputStream zos) throws IOException {
        if (zos != null) {
            File folder = new File(path + srcFile);
            if (folder.isFile()) {
                ZipEntry zipEntry = new ZipEntry(srcFile);
                FileInputStream in = new FileInputStream(folder);
                zos.putNextEntry(zipEntry);
                int len = 0;
                byte[] buf = new byte[4096];
                while ((len = in.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
                in.close();
                zos.closeEntry();
            } else {
                String fileList[] = folder.list();
                if (fileList.length <= 0) {
                    zos.putNextEntry(new ZipEntry(srcFile + File.separator));
                    zos.closeEntry();
                }

                for (int i = 0; i < fileList.length; i++) {
                    addEntryToZip(path, srcFile + File.separator + fileList[i], zos);
                }
            }
        }

    }

}
