/*
 * Packs files into a flat ZIP archive and extracts archives into a folder, which
 * FileHelper.createDir is asked to make first. Both extract methods pass every entry name through
 * getEntryPath, which refuses names whose canonical path lies outside the target folder.
 * unzipBackup extracts the same way, writing every entry as a file, and also returns the name of
 * the last entry ending in .1msbackup. Each public method logs any exception and rethrows it
 * wrapped in a new Exception whose cause is the original.
 */
package com.mivolin.core_1msmartphone.utils;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils
{
  private static final String TAG = "1m_cZipUtils";
  private static final String TAG_LOG = "cZipUtils ";

  /**
   * Bytes copied per read when building an archive.
   */
  private static final int BUFFER = 2048;

  /**
   * location is joined to the entry name as text, so it needs a trailing separator for entries to
   * land inside it; the check base is then location itself, taken as the canonical parent of
   * location + "_". With location "/d/out/", "sub/a.txt" passes, while "../a.txt" resolves to
   * "/d/a.txt" and throws IOException. The path returned is the joined form, not the canonical
   * one.
   */
  private static String getEntryPath(String location, String entryName) throws IOException
  {
      String path = location + entryName;
      File base = new File(location + "_").getCanonicalFile().getParentFile();
      String target = new File(path).getCanonicalPath();

      // Ending the prefix with a separator stops a sibling such as "/d/out2" from passing as
      // inside "/d/out".
      if (base == null || !target.startsWith(base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator))
      {
          throw new IOException("Zip entry is outside of target folder: " + entryName);
      }

      return path;
  }

  /**
   * Entries are named by the text after the last "/", so folders are flattened. Two files with the
   * same name would give a duplicate entry, which ZipOutputStream rejects with ZipException.
   */
  public static void zip(String[] _files, String zipFile)
		                 throws Exception
  {
      try
      {
          int cnt = _files.length;

          BufferedInputStream origin = null;
          // An existing file at zipFile is overwritten.
          FileOutputStream dest = new FileOutputStream(zipFile);
          ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

          byte data[] = new byte[BUFFER];

          for(int i = 0; i < cnt; i++)
          {
              FileInputStream fi = new FileInputStream(_files[i]);
              origin = new BufferedInputStream(fi, BUFFER);
              ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));

              out.putNextEntry(entry);

              int count;
              // Copies in BUFFER-sized chunks until read reports -1 at the end of the file.
              while ((count = origin.read(data, 0, BUFFER)) != -1)
              {
                  out.write(data, 0, count);
              }

              origin.close();
          }

          // Closing finishes the archive by writing its central directory and also closes the file
          // stream underneath.
          out.close();
      }
      catch(Exception e)
      {
    	  MivoLinLogWriter.getInstance().addLog(TAG_LOG + "zip() Exception = " + e);
    	  // Callers get a plain Exception, with the original in getCause().
    	  throw new Exception(e);
      }
  }


  /**
   * Распаковывает ZIP-файл
   *
   * @param zipFile - имя архива
   * @param location - папка куда помещаем разархивированные файлы
   * @throws Exception
   */
  public static void unzip(String zipFile, String location)
                        throws Exception
  {
      FileHelper.createDir(location);

      try
      {
          FileInputStream fin = new FileInputStream(zipFile);
          ZipInputStream zin = new ZipInputStream(fin);
          ZipEntry ze;
          while ((ze = zin.getNextEntry()) != null)
          {
              // Directory entries only make folders. A file entry whose folder was not made by an
              // earlier entry fails with FileNotFoundException when its stream is opened.
              if (ze.isDirectory())
              {
                  FileHelper.createDir(getEntryPath(location, ze.getName()));
              }
              else
              {
                  FileOutputStream fout = new FileOutputStream(getEntryPath(location, ze.getName()));

                  // Copies one byte per read() call until -1 marks the end of the current entry.
                  for (int c = zin.read(); c != -1; c = zin.read())
                  {
                      fout.write(c);
                  }

                  // Ends the current entry before the loop asks for the next one.
                  zin.closeEntry();
                  fout.close();
              }
          }
          zin.close();
      }
      catch (Exception e)
      {
    	  MivoLinLogWriter.getInstance().addLog(TAG_LOG + "unzip() Exception = " + e);
          throw new Exception(e);
      }
  }

    /**
     * Разархивируем резервную копию
     *
     * @param zipFile - имя архива
     * @param location - папка куда помещаем разархивированные файлы
     *
     * @return - имя файла бекапа
     *
     * @throws Exception
     */
    public static String unzipBackup(String zipFile, String location)
                          throws Exception
    {
        FileHelper.createDir(location);

        try
        {
            // Создаем входящий поток из zip файла
            FileInputStream fin = new FileInputStream(zipFile);
            ZipInputStream zin = new ZipInputStream(fin);

            // имя файла с расширением 1msbackup
            String str_backup_file = "";

            // Перемещаемся на следующую запись в архиве и
            // получаем ее имя
            ZipEntry ze;
            // Every entry, folders included, is opened as an output file, so a folder entry or a
            // file in a folder not yet created makes FileOutputStream throw, ending the
            // extraction.
            while ((ze = zin.getNextEntry()) != null)
            {
                // Создаем выходящий поток и сохраняем извлеченный
                // файл в specified location
                FileOutputStream fout = new FileOutputStream(getEntryPath(location, ze.getName()));
                for (int c = zin.read(); c != -1; c = zin.read())
                {
                    fout.write(c);
                }

                // Действия с записью закончены
                zin.closeEntry();
                fout.close();

                // Получаем данные о файле
                String entryFileName = ze.getName();
                // Requiring the dot past index 0 means a name that is only ".1msbackup" is not
                // taken. The test ignores case, so "save.1MSBACKUP" counts, and the full entry
                // name, folders included, is kept.
                int lastIndex = entryFileName.lastIndexOf('.');

                if (lastIndex>0)
                {
                    String ext = entryFileName.substring(lastIndex + 1);

                    if (ext.equalsIgnoreCase("1msbackup"))
                    {
                        str_backup_file = entryFileName;
                    }
                }
            }

            // Выходим из потока
            zin.close();

            // Returns "" when no entry matched; if several match, the last one extracted wins.
            return str_backup_file;
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "unzip() Exception = " + e);
            throw new Exception(e);
        }
    }
}
