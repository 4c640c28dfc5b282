/*
 * Static helpers for files on Android storage: checking existence and size, creating and removing
 * directories, reading and writing text with an optional charset, copying binary streams, storing
 * Java-serialized objects, lists and maps, reading raw resources and decoding bitmaps. Most
 * methods report their outcome as an ERRORCODE instead of throwing, catching exceptions and
 * printing them. The per-entry helpers (getListObject, accessListObject, getMapObject,
 * accessMapObject) build on accessList and accessMap: they load the whole collection into a fresh
 * instance, change or look up one entry, then write the whole collection back with SAVE.
 * appendTextFile works the same way through loadTextFile and saveTextFile. There is no shared
 * state, so calls need no setup or order.
 */
package com.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields; every member is static, so callers use the class directly and each call works
 * only on the paths and streams passed in.
 */
public class FileManager {

    /**
     * 错误代码类型定义
     */
    public static enum ERRORCODE {
	/**
	 * OK means success; FILENOTEXIST means the path is absent, and accessListObject also returns
	 * it from DELETE when no equal element is found; BADARGUMENTS covers null inputs and
	 * unsupported modes; ACCESSFAIL covers thrown I/O or serialization errors and failed steps.
	 */
	OK, FILENOTEXIST, BADARGUMENTS, ACCESSFAIL
    }

    /**
     * 文件操作类型定义
     */
    public static enum FILEACCESSMODE {
	/**
	 * accessList and accessMap act only on LOAD and SAVE; accessListObject and accessMapObject
	 * branch on ADD, MODIFY and DELETE.
	 */
	ADD, MODIFY, DELETE, LOAD, SAVE, OVERWRITE, APPEND
    }

    /**
     * 检查指定路径的目录存在性，若目录不存在，则创建
     * 
     * @param path
     *            指定的路径
     * @return 错误代码
     */
    public static ERRORCODE checkCreateDir(String path) {
	System.out.println("Enter checkCreateDir,path is " + path);
	if (path == null)
	    return ERRORCODE.BADARGUMENTS;
	try {
	    File dir = new File(path);
	    if (dir.exists())
		return ERRORCODE.OK;
	    else {
		// mkdir creates only the last path element, so a missing parent makes it return false and
		// the method reports ACCESSFAIL; since exists() is true for plain files too, an existing
		// file at path also yields OK.
		return dir.mkdir() ? ERRORCODE.OK : ERRORCODE.ACCESSFAIL;
	    }
	} catch (Exception e) {
	    System.out.println("createDir failed");
	    System.out.println(e.getMessage());
	    e.printStackTrace();
	    return ERRORCODE.ACCESSFAIL;
	}
    }

    /**
     * 获取文件大小
     * 
     * @param fileName
     *            指定的文件全名
     * @return 文件大小
     */
    public static long getFileSize(String fileName) {

	// Stays 0 when the name is null, the path is missing or the path is a directory, so a 0 result
	// cannot tell an empty file from no file.
	long size = 0;

	System.out.println("Enter getFileSize,fileName is " + fileName);
	// 先查找文件或文件夹是否存在
	if (isFileExist(fileName)) {
	    File file = new File(fileName);
	    if (file.isFile()) {
		// 如果是文件
		size = file.length();
	    }
	}
	return size;
    }

    /**
     * 获取文件大小
     * 
     * @param dir
     *            指定的目录
     * @param fileName
     *            指定的文件名
     * @return 文件大小
     */
    public static long getFileSize(String dir, String fileName) {
	// Uses File(parent, child), so a null dir resolves fileName on its own, the same as the
	// one-argument overload.
	long size = 0;
	System.out.println("Enter getFileSize,dir is " + dir + " fileName is " + fileName);

	// 先查找文件或文件夹是否存在
	if (isFileExist(dir, fileName)) {
	    File file = new File(dir, fileName);
	    if (file.isFile()) {
		// 如果是文件
		size = file.length();
	    }
	}
	return size;
    }

    /**
     * 获取指定路径的目录大小
     * 
     * @param dir
     *            指定的目录
     * @return 目录大小
     */
    public static long getDirSize(String dir) {
	// Not recursive: each direct entry's length() is added, so a subdirectory adds only what
	// length() reports for the directory entry itself, not the sizes of its contents.
	long size = 0;
	System.out.println("Enter getDirSize,dir is " + dir);

	// 先查找文件或文件夹是否存在
	if (isFileExist(dir)) {

	    File dirFile = new File(dir);

	    // 判断如果不是目录，则返回
	    if (!dirFile.isDirectory())
		return size;

	    File file;

	    // 如果是文件夹
	    String[] fileList = new File(dir).list();

	    // 遍历 文件夹
	    for (String tmpName : fileList) {
		file = new File(dir, tmpName);
		size += file.length();
		Log.v("getDirSize", "one file is " + dir + tmpName + " length is " + file.length());
	    }
	}

	return size;
    }

    /**
     * 获取指定路径的目录长度
     * 
     * @param dir
     *            指定的目录
     * @return 目录长度
     */
    public static long getDirFileLength(String dir) {
	long size = 0;
	System.out.println("Enter getDirFileLength,dir is " + dir);

	// 先查找文件或文件夹是否存在
	if (isFileExist(dir)) {
	    File dirFile = new File(dir);

	    // 判断如果不是目录，则返回
	    if (!dirFile.isDirectory())
		return size;

	    // 如果是文件夹
	    String[] fileList = new File(dir).list();

	    // Counts entries, not bytes: a directory holding three files and one subfolder gives 4,
	    // and an empty directory gives 0.
	    size = fileList.length;
	}

	return size;
    }

    /**
     * 获取指定路径的目录长度
     * 
     * @param dir
     *            指定的目录
     * @param fileName
     *            指定的文件名
     * @return 目录长度
     */
    public static long getDirFileLength(String dir, String fileName) {
	long size = 0;
	System.out.println("Enter getDirFileLength,dir is " + dir + " fileName is " + fileName);

	// 先查找文件或文件夹是否存在
	if (isFileExist(dir)) {

	    File dirFile = new File(dir);

	    // 判断如果不是目录，则返回
	    if (!dirFile.isDirectory())
		return size;

	    // 如果是文件夹
	    String[] fileList = new File(dir).list();

	    // Counts the entries of dir the same way as the single-argument overload.
	    size = fileList.length;
	}
	return size;
    }

    /**
     * 判断文件/文件夹是否存在
     * 
     * @param fileFullName
     *            指定的全名
     * @return 文件（夹）是否存在
     */
    public static boolean isFileExist(String fileFullName) {
	System.out.println("Enter isFileExist,fileFullName is " + fileFullName);
	// The null check must come before new File, because File(String) throws NullPointerException
	// on null.
	if (fileFullName == null)
	    return false;
	File file = new File(fileFullName);
	return file.exists();
    }

    /**
     * 判断文件/文件夹是否存在
     * 
     * @param dir
     *            指定的目录
     * @param fileName
     *            指定的文件名
     * @return 文件（夹）是否存在
     */
    public static boolean isFileExist(String dir, String fileName) {
	System.out.println("Enter isFileExist,fileName is " + fileName);
	// Only fileName is checked; a null dir is accepted by File(parent, child) and leaves fileName
	// resolved alone.
	if (fileName == null)
	    return false;
	File file = new File(dir, fileName);
	return file.exists();
    }

    /**
     * 删除指定的全文件名文件，不能删除文件夹
     * 
     * @param fileFullName
     *            文件全名
     * @return 错误代码
     */
    public static ERRORCODE deleteFile(String fileFullName) {
	System.out.println("Enter deleteFile,fileFullName is " + fileFullName);

	if (fileFullName == null)
	    return ERRORCODE.BADARGUMENTS;
	// Returns FILENOTEXIST without touching the disk when the path is absent.
	File file = new File(fileFullName);
	if (!file.exists())
	    return ERRORCODE.FILENOTEXIST;
	else {
	    file.delete();
	    // OK means the path existed when checked; the boolean from delete() does not change the
	    // returned code.
	    return ERRORCODE.OK;
	}
    }

    /**
     * 删除指定的文件，不能删除文件夹
     * 
     * @param dir
     *            指定的目录
     * @param fileName
     *            指定的文件名
     * @return 错误代码
     */
    public static ERRORCODE deleteFile(String dir, String fileName) {
	System.out.println("Enter deleteFile,dir is " + dir + " fileName is " + fileName);
	if (fileName == null)
	    return ERRORCODE.BADARGUMENTS;
	// The two-argument form joins dir and fileName with File(parent, child), so callers pass a
	// bare name rather than concatenating a separator themselves.
	File file = new File(dir, fileName);
	if (!file.exists())
	    return ERRORCODE.FILENOTEXIST;
	else {
	    file.delete();
	    return ERRORCODE.OK;
	}
    }

    /**
     * 从给定的输入流中读取字符串
     * 
     * @param in
     *            给定的输入流
     * @param encode
     *            字符集
     * @return 字符串
     */
    public static String getStringFromInputStreamByReader(InputStream in, String encode) {
	// Stays null when in is null or any exception is caught, so null is the only failure signal.
	String result = null;
	if (in != null) {
	    try {
		// The character buffer is sized from the stream's available() byte count, and a single
		// read fills it.
		int length = in.available();

		InputStreamReader reader;

		// A null or whitespace-only encode falls back to the platform default charset; any other
		// value must be a charset name InputStreamReader accepts, or the exception is caught and
		// null returned.
		if (encode == null || "".equals(encode.trim()))
		    reader = new InputStreamReader(in);
		else
		    reader = new InputStreamReader(in, encode);

		char[] buffer = new char[length];

		int read = reader.read(buffer, 0, length);

		// Uses the count actually read, so the string holds only the decoded characters and not
		// the unused tail of the buffer.
		result = new String(buffer, 0, read);
	    } catch (Exception ex) {
		System.out.println("getStringFromInputStreamByReader异常:" + ex.toString());
		ex.printStackTrace();
	    }
	}
	return result;
    }

    /**
     * 从给定的输入流中读取字符串
     * 
     * @param in
     *            给定的输入流
     * @param encode
     *            字符集
     * @return 字符串
     */
    public static String getStringFromInputStream(InputStream in, String encode) {
	String result = null;
	if (in != null) {
	    try {
		BufferedInputStream bis = new BufferedInputStream(in);
		// Decodes bytes, not characters: the byte array is sized from available() and filled with
		// one read before the charset is applied.
		int length = in.available();

		byte[] buffer = new byte[length];

		bis.read(buffer, 0, length);

		if (encode == null || "".equals(encode.trim()))
		    result = new String(buffer);
		else
		    result = new String(buffer, encode);

	    } catch (Exception ex) {
		System.out.println("getStringFromInputStream异常:" + ex.toString());
		ex.printStackTrace();
	    }
	}
	return result;
    }

    /**
     * 保存文本类型文件
     * 
     * @param content
     *            保存的内容
     * @param fileFullName
     *            全文件名
     * @return 错误代码
     */
    public static ERRORCODE saveTextFile(String content, String fileFullName, String encode) {
	// Overwrites rather than appends, because FileOutputStream(File) truncates an existing file;
	// parent directories are not created, so a missing parent ends in ACCESSFAIL.
	System.out.println("Enter saveTextFile,fileFullName is " + fileFullName + " content is " + content);
	if ((fileFullName == null) || (content == null))
	    return ERRORCODE.BADARGUMENTS;
	try {
	    File file = new File(fileFullName);
	    FileOutputStream fileOutputStream = new FileOutputStream(file);

	    // A blank or null encode writes the platform-default encoding, matching how loadTextFile
	    // reads a blank encode back.
	    if (encode == null || "".equals(encode.trim())) {
		fileOutputStream.write(content.getBytes());
	    } else {
		fileOutputStream.write(content.getBytes(encode));
	    }

	    fileOutputStream.flush();
	    fileOutputStream.close();
	    return ERRORCODE.OK;
	} catch (Exception e) {
	    System.out.println("saveTextFile failed");
	    System.out.println(e.getMessage());
	    e.printStackTrace();
	    return ERRORCODE.ACCESSFAIL;
	}
    }

    /**
     * 追加文本类型文件
     * 
     * @param content
     *            保存的内容
     * @param fileFullName
     *            全文件名
     * @return 错误代码
     */
    public static ERRORCODE appendTextFile(String content, String fileFullName, String encode) {
	System.out.println("Enter appendTextFile,fileFullName is " + fileFullName + " content is " + content);
	if ((fileFullName == null) || (content == null))
	    return ERRORCODE.BADARGUMENTS;

	try {
	    File file = new File(fileFullName);
	    // A missing file takes the plain save path, so the first append simply creates the file
	    // with content.
	    if (!file.exists())
		return saveTextFile(content, fileFullName, encode);
	    // One-element array used as an out-parameter, since loadTextFile returns its text through
	    // content[0].
	    String[] loaded = new String[1];
	    if (loadTextFile(loaded, fileFullName, encode) != ERRORCODE.OK)
		return ERRORCODE.ACCESSFAIL;
	    if (loaded[0] == null)
		return ERRORCODE.ACCESSFAIL;
	    // Appends by rewriting the whole file: "ab" on disk plus "cd" loads "ab", builds "abcd"
	    // and writes all four characters back.
	    StringBuffer sb = new StringBuffer(loaded[0]);
	    sb.append(content);
	    String allstring = sb.toString();
	    FileOutputStream fileOutputStream = new FileOutputStream(file);
	    // The same encode is used for loading and writing, so existing text keeps its encoding
	    // after the rewrite.
	    if (encode == null || "".equals(encode.trim())) {
		fileOutputStream.write(allstring.getBytes());
	    } else {
		fileOutputStream.write(allstring.getBytes(encode));
	    }
	    fileOutputStream.flush();
	    fileOutputStream.close();
	    return ERRORCODE.OK;
	} catch (Exception e) {
	    System.out.println("appendTextFile failed");
	    System.out.println(e.getMessage());
	    e.printStackTrace();
	    return ERRORCODE.ACCESSFAIL;
	}
    }

    /**
     * 加载文本类型文件
     * 
     * @param content
     *            文本内容
     * @param fileFullName
     *            全文件名
     * @return 错误代码
     */
    public static ERRORCODE loadTextFile(String[] content, String fileFullName, String encode) {
	System.out.println("Enter loadTextFile,fileFullName is " + fileFullName);
	// content must be an array of at least one element; the decoded text is placed in content[0]
	// and the previous value is replaced only on success.
	if ((fileFullName == null) || (content == null))
	    return ERRORCODE.BADARGUMENTS;
	try {
	    File f = new File(fileFullName);
	    if (!f.exists())
		return ERRORCODE.FILENOTEXIST;
	    FileInputStream fis = new FileInputStream(f);
	    // The byte array is sized from available() and filled with a single read before the stream
	    // is closed.
	    byte[] bytes = new byte[fis.available()];
	    fis.read(bytes);
	    fis.close();

	    if (encode == null || "".equals(encode.trim())) {
		content[0] = new String(bytes);
	    } else {
		content[0] = new String(bytes, encode);
	    }

	    // The whole file text is printed to standard output on every load.
	    System.out.println("content[0] is " + content[0]);

	    return ERRORCODE.OK;
	} catch (Exception e) {
	    System.out.println("loadTextFile failed");
	    System.out.println(e.getMessage());
	    e.printStackTrace();
	    return ERRORCODE.ACCESSFAIL;
	}
    }

    /**
     * 保存二进制类型文件
     * 
     * @param fileFullName
     *            全文件名
     * @param stream
     *            保存的内容
     * @return 错误代码
     */
    public static ERRORCODE saveBinaryFile(String fileFullName, InputStream stream) {
	System.out.println("Enter saveBinaryFile,fileFullName is " + fileFullName);
	if ((fileFullName == null) || (stream == null))
	    return ERRORCODE.BADARGUMENTS;
	try {
	    // Creates or truncates the destination; the source stream is only read, and closing it
	    // stays with the caller.
	    FileOutputStream fos = new FileOutputStream(fileFullName);
	    byte[] data = new byte[1024];
	    int count;
	    // Copies in 1024-byte chunks until read returns -1; for a 2500-byte source that is 1024,
	    // 1024 and 452 bytes, then -1 stops the loop.
	    while (true) {
		count = stream.read(data, 0, 1024);
		if (count != -1)
		    fos.write(data, 0, count);
		else
		    break;
	    }
	    fos.close();
	    return ERRORCODE.OK;
	} catch (Exception e) {
	    System.out.println("saveBinaryFile failed");
	    System.out.println(e.getMessage());
	    e.printStackTrace();
	    return ERRORCODE.ACCESSFAIL;
	}
    }

    /**
     * 加载二进制类型文件
     * 
     * @param fileFullName
     *            全文件名
     * @return 文件输入流
     */
    public static InputStream loadBinaryFile(String fileFullName) {
	System.out.println("Enter loadBinaryFile,fileFullName is " + fileFullName);

	if (fileFullName == null) {
	    return null;
	}

	// Returns null, not an exception, for a null name, a missing file or an open failure.
	File file = new File(fileFullName);
	InputStream inputFile = null;

	if (file == null || !file.exists()) {
	    return null;
	}

	try {
	    inputFile = new FileInputStream(fileFullName);
	} catch (Exception e) {
	    System.out.println("loadBinaryFile failed");
	    System.out.println(e.getMessage());
	    e.printStackTrace();
	    return null;
	}
	// The returned FileInputStream is open; the caller owns it and must close it.
	return inputFile;
    }

    /**
     * 获得一个列表类型中的某个对象
     * 
     * @param filename
     *            存储列表类型的文件名
     * @param obj
     *            对象
     * @return 对象
     */
    @SuppressWarnings("unchecked")
    public static Object getListObject(String filename, Object obj) {

	System.out.println("Enter getListObject,filename is " + filename);

	// Returns null for null arguments, a failed or missing list file, and a list with no equal
	// element, so callers cannot tell these apart.
	if ((filename == null) || (obj == null)) {
	    return null;
	}

	ArrayList<Object> list = new ArrayList<Object>();
	ERRORCODE ret = accessList(list, filename, FILEACCESSMODE.LOAD);
	if (ret != ERRORCODE.OK) {
	    return null;
	}

	// Lookup uses the elements' equals(), so obj acts as a search key: if the element class
	// compares only an id, an obj carrying just that id finds the stored element.
	int index = list.indexOf(obj);
	if (index == -1) {
	    return null;
	}

	// Returns the stored element read from the file, not obj itself.
	return list.get(index);
    }

    /**
     * 加载对象类型文件
     * 
     * @param filename
     *            文件名
     * @return 对象
     */
    public static Object loadObject(String filename) {
	System.out.println("Enter loadObject,filename is " + filename);
	if (filename == null) {
	    return null;
	}

	// Stays null for a missing file or any caught exception, so a null result also covers corrupt
	// or unreadable data.
	Object readin = null;
	try {
	    File fs = new File(filename);
	    if (!fs.exists()) {
		System.out.println("accessObject file does not exist");
	    } else {
		FileInputStream objfile = new FileInputStream(fs);
		ObjectInputStream objectIn = new ObjectInputStream(objfile);
		readin = objectIn.readObject();
		objfile.close();
	    }
	} catch (Exception e) {
	    System.out.println("accessObject failed");
	}
	return readin;
    }

    /**
     * 保存对象类型文件
     * 
     * @param obj
     *            Object
     * @param filename
     *            文件名
     * @return 错误代码
     */
    public static ERRORCODE saveObject(Object obj, String filename) {
	System.out.println("Enter loadObject,filename is " + filename);
	try {
	    if ((filename == null) || (obj == null))
		return ERRORCODE.BADARGUMENTS;
	    // The old file is deleted and recreated before writing, so afterwards it holds only the
	    // new serialized object.
	    File fs = new File(filename);
	    if (!fs.exists()) {
		fs.createNewFile();
	    } else {
		fs.delete();
		fs.createNewFile();
	    }
	    FileOutputStream objfile = new FileOutputStream(fs);
	    ObjectOutputStream objectOut = new ObjectOutputStream(objfile);
	    // obj must be Serializable; otherwise writeObject throws and ACCESSFAIL is returned.
	    objectOut.writeObject(obj);
	    objectOut.flush();
	    objfile.close();
	    return ERRORCODE.OK;
	} catch (Exception e) {
	    System.out.println("accessObject failed");
	    return ERRORCODE.ACCESSFAIL;
	}
    }

    /**
     * 存取列表类型文件
     * 
     * @param list
     *            List
     * @param filename
     *            文件名
     * @param operation
     *            操作模式
     * @return 错误代码
     */
    @SuppressWarnings("unchecked")
    public static ERRORCODE accessList(List list, String filename, FILEACCESSMODE operation) {
	System.out.println("Enter accessList,filename is " + filename + " operation is " + operation);
	// LOAD fills the caller's list in place rather than returning a new one, so the caller keeps
	// its own list instance.
	if (operation == FILEACCESSMODE.LOAD) {
	    try {
		if ((list == null) || (filename == null))
		    return ERRORCODE.BADARGUMENTS;
		File fs = new File(filename);
		if (!fs.exists()) {
		    System.out.println("accessVector file does not exist");
		    return ERRORCODE.FILENOTEXIST;
		} else {
		    FileInputStream objfile = new FileInputStream(fs);
		    ObjectInputStream objectIn = new ObjectInputStream(objfile);
		    // The cast fails when the file holds a non-List object; the exception is caught and
		    // ACCESSFAIL returned.
		    List loaded = (List) objectIn.readObject();
		    objfile.close();
		    int size = loaded.size();
		    // The caller's list is cleared only after the file has been read, so a failed load
		    // leaves its previous contents untouched.
		    list.clear();
		    for (int i = 0; i < size; i++) {
			list.add(loaded.get(i));
		    }
		    return ERRORCODE.OK;
		}
	    } catch (Exception e) {
		System.out.println("accessVector failed");
		System.out.println(e.getMessage());
		e.printStackTrace();
		return ERRORCODE.ACCESSFAIL;
	    }
	} else if (operation == FILEACCESSMODE.SAVE) {
	    try {
		if ((list == null) || (filename == null))
		    return ERRORCODE.BADARGUMENTS;
		File fs = new File(filename);
		if (fs.exists()) {
		    // SAVE deletes the old file before opening a new one, so if writeObject then throws,
		    // the old contents are already gone and ACCESSFAIL is returned.
		    fs.delete();
		}
		FileOutputStream objfile = new FileOutputStream(fs);
		ObjectOutputStream objectOut = new ObjectOutputStream(objfile);
		// The list instance itself is serialized, so both its runtime class and every element must
		// be Serializable.
		objectOut.writeObject(list);
		objectOut.flush();
		objfile.close();
		return ERRORCODE.OK;
	    } catch (Exception e) {
		System.out.println("accessVector failed");
		System.out.println(e.getMessage());
		e.printStackTrace();
		return ERRORCODE.ACCESSFAIL;
	    }
	} else {
	    // Any mode other than LOAD or SAVE returns OK without touching the file.
	    return ERRORCODE.OK;
	}
    }

    /**
     * 存取映射类型文件
     * 
     * @param map
     *            Map
     * @param filename
     *            文件名
     * @param operation
     *            操作模式
     * @return 错误代码
     */
    @SuppressWarnings("unchecked")
    public static ERRORCODE accessMap(Map map, String filename, FILEACCESSMODE operation) {
	System.out.println("Enter accessMap,filename is " + filename + " operation is " + operation);
	// Mirrors accessList: the file must hold a Map, and the caller's map is replaced only after a
	// successful read.
	if (operation == FILEACCESSMODE.LOAD) {
	    try {
		if ((map == null) || (filename == null))
		    return ERRORCODE.BADARGUMENTS;
		File fs = new File(filename);
		if (!fs.exists()) {
		    System.out.println("accessHashTable file does not exist");
		    return ERRORCODE.FILENOTEXIST;
		} else {
		    FileInputStream objfile = new FileInputStream(fs);
		    ObjectInputStream objectIn = new ObjectInputStream(objfile);
		    Map loaded = (Map) objectIn.readObject();
		    objfile.close();
		    // clear then putAll replaces the caller's entries wholesale; keys not in the file do
		    // not survive.
		    map.clear();
		    map.putAll(loaded);
		    return ERRORCODE.OK;
		}
	    } catch (Exception e) {
		System.out.println("accessHashTable failed");
		System.out.println(e.getMessage());
		e.printStackTrace();
		return ERRORCODE.ACCESSFAIL;
	    }
	} else if (operation == FILEACCESSMODE.SAVE) {
	    try {
		if ((map == null) || (filename == null))
		    return ERRORCODE.BADARGUMENTS;
		File fs = new File(filename);
		// As in accessList, the old file is removed before the new map is written.
		if (fs.exists()) {
		    fs.delete();
		}
		FileOutputStream objfile = new FileOutputStream(fs);
		ObjectOutputStream objectOut = new ObjectOutputStream(objfile);
		objectOut.writeObject(map);
		objectOut.flush();
		objfile.close();
		return ERRORCODE.OK;
	    } catch (Exception e) {
		System.out.println("accessHashTable failed");
		System.out.println(e.getMessage());
		e.printStackTrace();
		return ERRORCODE.ACCESSFAIL;
	    }
	} else {
	    // Any mode other than LOAD or SAVE returns OK without touching the file.
	    return ERRORCODE.OK;
	}
    }

    /**
     * 对列表类型中的一个对象进行操作
     * 
     * @param filename
     *            存储列表类型的文件名
     * @param operation
     *            操作类型
     * @return 错误代码
     */
    @SuppressWarnings("unchecked")
    public static ERRORCODE accessListObject(String filename, Object obj, FILEACCESSMODE operation) {
	System.out.println("Enter accessListObject,filename is " + filename + " operation is " + operation);

	if ((obj == null) || (filename == null)) {
	    return ERRORCODE.BADARGUMENTS;
	}
	// Every operation starts by loading the whole list into a fresh ArrayList; ret decides which
	// branch may proceed.
	ArrayList<Object> list = new ArrayList<Object>();
	ERRORCODE ret = accessList(list, filename, FILEACCESSMODE.LOAD);

	if (operation == FILEACCESSMODE.ADD) {
	    // 新的文件或者成功加载已有文件，添加对象后保存回文件
	    if ((ret == ERRORCODE.FILENOTEXIST) || (ret == ERRORCODE.OK)) {
		// ADD does not check for an equal element already present, so repeated ADDs store
		// duplicates.
		list.add(obj);
		return accessList(list, filename, FILEACCESSMODE.SAVE);
	    } else {
		return ERRORCODE.ACCESSFAIL;
	    }
	} else if (operation == FILEACCESSMODE.MODIFY) {
	    if (ret == ERRORCODE.FILENOTEXIST) {
		// 文件不存在，以添加方式保存
		return accessListObject(filename, obj, FILEACCESSMODE.ADD);
	    } else if (ret == ERRORCODE.OK) {
		// 加载成功
		int index = list.indexOf(obj);
		// 如果未找到，则添加
		if (index == -1) {
		    list.add(obj);
		} else {
		    // 找到，则覆盖
		    list.set(index, obj);
		}
		return accessList(list, filename, FILEACCESSMODE.SAVE);
	    } else {
		// 加载失败
		return ERRORCODE.ACCESSFAIL;
	    }
	} else if (operation == FILEACCESSMODE.DELETE) {

	    if (ret == ERRORCODE.OK) {
		int index = list.indexOf(obj);
		// 如果未找到，则返回，记为有错误
		if (index == -1) {
		    // FILENOTEXIST here means the element, not the file, was not found; the file is left
		    // unchanged.
		    return ERRORCODE.FILENOTEXIST;
		} else {
		    // 删除掉找到的对象，保存回文档里
		    list.remove(index);
		    return accessList(list, filename, FILEACCESSMODE.SAVE);
		}
	    } else {
		// Any load result other than OK, including a missing file, leaves the disk alone and
		// reports OK for DELETE.
		return ERRORCODE.OK;
	    }
	} else {

	    // 其他操作
	    return ERRORCODE.BADARGUMENTS;
	}
    }

    /**
     * 获得一个映射类型中的某个对象
     * 
     * @param filename
     *            存储映射类型的文件名
     * @param key
     *            键
     * @return 对象
     */
    @SuppressWarnings("unchecked")
    public static Object getMapObject(String filename, String key) {

	System.out.println("Enter getMapObject,filename is " + filename + "key is " + key);

	if ((filename == null) || (key == null)) {
	    return null;
	}

	// Returns null when the map file fails to load, when the key is absent, or when the stored
	// value is null.
	HashMap<String, Object> map = new HashMap<String, Object>();
	ERRORCODE ret = accessMap(map, filename, FILEACCESSMODE.LOAD);
	if (ret != ERRORCODE.OK) {
	    return null;
	}

	return map.get(key);
    }

    /**
     * 对映射类型中的一个对象进行操作
     * 
     * @param filename
     *            存储映射类型的文件名
     * @param operation
     *            操作类型
     * @return 错误代码
     */
    @SuppressWarnings("unchecked")
    public static ERRORCODE accessMapObject(String filename, String key, Object obj, FILEACCESSMODE operation) {

	System.out.println("Enter accessMapObject,filename is " + filename + "key is " + key + " operation is "
		+ operation);

	if ((filename == null) || (key == null)) {
	    return ERRORCODE.BADARGUMENTS;
	}

	HashMap<String, Object> map = new HashMap<String, Object>();
	// The map file must already exist: a missing file gives ACCESSFAIL, unlike accessListObject,
	// whose ADD creates the file; an empty map saved with accessMap and SAVE creates one.
	ERRORCODE ret = accessMap(map, filename, FILEACCESSMODE.LOAD);
	if (ret != ERRORCODE.OK) {
	    return ERRORCODE.ACCESSFAIL;
	}

	// ADD and MODIFY behave the same: put inserts a new key or replaces the existing value.
	if ((operation == FILEACCESSMODE.ADD) || (operation == FILEACCESSMODE.MODIFY)) {
	    if (obj == null) {
		return ERRORCODE.BADARGUMENTS;
	    }

	    map.put(key, obj);
	    return accessMap(map, filename, FILEACCESSMODE.SAVE);

	} else if (operation == FILEACCESSMODE.DELETE) {
	    // Removing an absent key still rewrites the file and returns the SAVE result.
	    map.remove(key);
	    return accessMap(map, filename, FILEACCESSMODE.SAVE);
	} else {
	    return ERRORCODE.BADARGUMENTS;
	}
    }

    /**
     * 获得资源文件中的字符串
     * 
     * @param context
     *            Context
     * @param resId
     *            消息的资源ID
     * @param encode
     *            字符集
     * @return String
     */
    public static String getResourceString(Context context, int resId, String encode) {
	if (context == null)
	    return null;
	// Decodes raw resource bytes through the byte-array reader, with the same blank-encode
	// fallback to the platform charset.
	return getStringFromInputStream(context.getResources().openRawResource(resId), encode);
    }

    /**
     * 获得资源文件中的字符串
     * 
     * @param context
     *            Context
     * @param resId
     *            消息的资源ID
     * @param encode
     *            字符集
     * @return String
     */
    public static String getResourceStringReader(Context context, int resId, String encode) {
	if (context == null)
	    return null;
	// Same as getResourceString but decodes through InputStreamReader.
	return getStringFromInputStreamByReader(context.getResources().openRawResource(resId), encode);
    }

    /**
     * 建立指定路径的文件夹
     * 
     * @param path
     */
    public static void createDirectory(String path) {
	// Creates only the last path element, and the mkdir result is not reported, so callers must
	// check existence themselves if it matters.
	if (path != null) {
	    File file = new File(path);
	    if (!file.exists())
		file.mkdir();
	}
    }

    /**
     * 删除指定路径的文件夹,该文件夹下面可以有子文件夹和文件
     * 
     * @param path
     * @return
     */
    public static boolean removeDirectory(String path) {
	// Null path returns false; a missing path counts as already removed and returns true.
	boolean ret = false;
	if (path != null) {
	    File file = new File(path);
	    try {
		if (file.exists()) {
		    File[] files = file.listFiles();
		    // Depth-first: each subdirectory is emptied by recursion before its own delete, since
		    // a directory must be empty to be deleted.
		    for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
			    ret = removeDirectory(files[i].getAbsolutePath());
			    // A false result from any subdirectory stops the walk at once and returns false,
			    // leaving later entries in place.
			    if (ret)
				files[i].delete();
			    else
				return ret;
			} else
			    files[i].delete();
		    }
		    // The top directory is deleted after its contents, and true is returned whether or not
		    // this delete succeeds.
		    file.delete();
		    ret = true;
		} else
		    ret = true;
	    } catch (Exception e) {
		// Any exception during the walk turns the whole result into false.
		ret = false;
	    }
	}
	return ret;
    }

    /**
     * 从inputstream中获得bytearray
     * 
     * @param in
     *            InputStream
     * @return byte[]
     */
    public static byte[] getBytes(InputStream in) {
	// A null stream returns null; otherwise the stream is read to its end and closed in the
	// finally block, so the caller must not reuse it.
	if (in == null)
	    return null;
	byte[] ret = null;
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	byte[] b = new byte[1024];
	int len = 0;
	try {
	    while (true) {
		// Reads in 1024-byte chunks; 2500 bytes arrive as 1024, 1024 and 452, then -1 ends the
		// loop and toByteArray returns all 2500.
		len = in.read(b, 0, 1024);
		if (len == -1)
		    break;
		baos.write(b, 0, len);
		baos.flush();
	    }
	    ret = baos.toByteArray();
	} catch (IOException e) {
	    Log.e("getBytes", "IOException ", e);
	    // An IOException during reading returns null rather than a partial array.
	    ret = null;
	} finally {
	    try {
		baos.close();
		if (in != null)
		    in.close();
	    } catch (IOException e) {
		Log.e("getBytes", "IOException ", e);
	    }
	}
	return ret;
    }

    /**
     * 按比例缩小图片 在值是16的情况下,图片的宽度和高度会变为原来的1/16
     * 
     * @param sampleSize
     * @return Bitmap
     */
    public static Bitmap getBitMapByByte(InputStream in, int sampleSize) {
	if (in == null)
	    return null;
	// The whole stream is buffered in memory first, and getBytes closes it, so decoding works on
	// an in-memory copy.
	byte[] bytes = getBytes(in);
	if (bytes == null)
	    return null;
	// A positive sampleSize downsamples: with 4, a 400x300 image decodes as 100x75; zero or
	// negative decodes at full size.
	if (sampleSize > 0) {
	    BitmapFactory.Options opts = new BitmapFactory.Options();
	    // Explicitly false so the decoder returns pixels rather than only the image bounds.
	    opts.inJustDecodeBounds = false;
	    opts.inSampleSize = sampleSize;
	    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
	} else
	    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 按比例缩小图片 在值是16的情况下,图片的宽度和高度会变为原来的1/16
     * 
     * @param sampleSize
     * @return Bitmap
     */
    public static Bitmap getBitMap(InputStream in, int sampleSize) {
	// Decodes straight from the stream without buffering it first and does not close it;
	// BitmapFactory returns null if the data cannot be decoded.
	if (in == null)
	    return null;
	Bitmap bitmap = null;
	// Uses the same sampleSize rule as getBitMapByByte: positive values downsample, anything else
	// decodes at full size.
	if (sampleSize > 0) {
	    BitmapFactory.Options opts = new BitmapFactory.Options();
	    opts.inJustDecodeBounds = false;
	    opts.inSampleSize = sampleSize;
	    bitmap = BitmapFactory.decodeStream(in, null, opts);
	} else
	    bitmap = BitmapFactory.decodeStream(in);
	return bitmap;
    }
}
