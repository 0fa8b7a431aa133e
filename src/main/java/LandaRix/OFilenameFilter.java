package LandaRix;

import java.io.File;
import java.io.FilenameFilter;
import javax.swing.filechooser.FileFilter;

// This class provides a mechanism for filtering filenames by extension, also as a file chooser's filter.
public class OFilenameFilter extends FileFilter implements FilenameFilter
{
    public static final int TYPE_FILES = 0;
    public static final int TYPE_DIR   = 1;

    private int m_iType = TYPE_FILES;

    private String m_strFilter[] = null;
    private String m_strDescription = null;

    public OFilenameFilter(String[] extension, String description)
    {
        this(extension);
        m_strDescription = description;
    }

    public OFilenameFilter(String[] extension)
    {
        this.m_strFilter = extension;
        // A filter whose first entry is "dir" accepts only directories; the other entries still
        // have to match the name's extension. A non-null empty array throws here.
        if (m_strFilter != null)
            if (m_strFilter[0].equals("dir"))
                 m_iType = TYPE_DIR;
    }

    @Override
    public boolean accept(File dir, String fileName)
    {
        if (m_strFilter == null)
            return false;

        boolean bAccept = false;

        // The name is resolved against dir so the directory check looks at the real entry.
        File f = new File(dir.getAbsolutePath() + System.getProperty("file.separator")+ fileName);

        if ((m_iType == TYPE_DIR) && !f.isDirectory())
            return false;

        // Extensions are lowercased, so filter entries must be lowercase to match.
        String extension = OFilenameFilter.getExtension(fileName);
        if (extension != null)
        {
            for (int i=0; i < m_strFilter.length; i++)
            {
                if (extension.equals(m_strFilter[i]))
                {
                    bAccept = true;
                    break;
                }

               // For three-letter extensions, also compare against the first three letters of the filter
               if (extension.length() == 3){
                  // A filter entry shorter than three characters cannot start with a three-letter extension.
                  if(m_strFilter[i].startsWith(extension)){
                      bAccept = true;
                      break;
                  }
               }
            }
        }
        return bAccept;
    }

    // The chooser shows every folder so the user can move through them.
    @Override
    public boolean accept(File f)
    {
        return f.isDirectory() || accept(f.getAbsoluteFile().getParentFile(), f.getName());
    }

    @Override
    public String getDescription()
    {
        return m_strDescription;
    }

    public static String getExtension(String fileName)
    {
        String ext = null;
        int i = fileName.lastIndexOf('.');

        if (i > 0 &&  i < fileName.length() - 1)
            ext = fileName.substring(i+1).toLowerCase();

        return ext;
    }
}
