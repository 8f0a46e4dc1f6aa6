package solvedex.gcfuri.browser;

import com.vaultagemedia.apputils.CopyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GCFBrowserFavorites implements Iterable<GCFBrowserFavorites.Bookmark> {

  private final File bookmarksFile;
  
  public class Bookmark {
    public final String uri;
    public String title;
    private Bookmark(String address) throws Exception {
      uri=address;
    }
  }
  
  public GCFBrowserFavorites(File bookMarks) {
    bookmarksFile=bookMarks;
  }
  
  @Override
  public Iterator<Bookmark> iterator() {
    try {
      return getAll().iterator();
    } catch (Exception ex) {
      ArrayList<Bookmark> result=new ArrayList<>();
      return result.iterator();
    }
  }

  // reads the <DT><A HREF="..."> lines of a Netscape bookmark file
  public List<Bookmark> getAll() throws IOException {
    ArrayList<Bookmark> result=new ArrayList<>();
    if (!bookmarksFile.exists()) return result;
    List<String> lines=CopyUtils.loadStrings(bookmarksFile);
    for (String line : lines) {
      line=line.trim();
      int pos=line.indexOf("<DT><A HREF=\"");
      if (pos>-1) {
        try {
          int pos2=line.indexOf('"',pos+13);
          String address=line.substring(pos+13,pos2);
          pos=line.indexOf('>',pos2+1);
          pos2=line.indexOf('<',pos+1);
          Bookmark uri=new Bookmark(address);
          uri.title=line.substring(pos+1,pos2);
          result.add(uri);
        } catch (Exception ex) {
        }
      }
    }    
    return result;
  }
  
  
  public void addBookmark(String uri,String title) throws Exception {
    List<Bookmark> all=getAll();
    Bookmark bm=new Bookmark(uri);
    bm.title=title;
    all.add(bm);
    save(all);
  }
  
  public void deleteBookmark(String address) throws IOException {
    List<Bookmark> all=getAll();
    ArrayList<Bookmark> newList=new ArrayList<Bookmark>();
    for (Bookmark b : all) {
      if (!b.uri.equals(address)) newList.add(b);
    }
    save(newList);
  }
  
  private String toString(Bookmark bookmark) {
    long ADD_DATE=System.currentTimeMillis()/1000;
    return "<DT><A HREF=\""+bookmark.uri.toString()+"\" ADD_DATE=\""+ADD_DATE+"\">"+bookmark.title+"</A>";
  }
  
  private void save(List<Bookmark> all) throws FileNotFoundException {
    PrintWriter out=new PrintWriter(bookmarksFile);
    try {
      out.println("<!DOCTYPE NETSCAPE-Bookmark-file-1>");
      out.println("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">");
      out.println("<!-- This is an automatically generated file.");
      out.println("It will be read and overwritten.");
      out.println("Do Not Edit! -->");
      out.println("<TITLE>Bookmarks</TITLE>");
      out.println("<H1>Bookmarks</H1>");
      out.println("<DL><p>");
      for (Bookmark bm : all) { out.println(toString(bm)); out.flush(); }
      out.println("</DL><p>");
    } finally {
      out.flush();
      out.close();
    }    
    
  }
}
