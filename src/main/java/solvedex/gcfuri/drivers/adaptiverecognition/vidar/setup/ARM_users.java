/*
 * Fetches the device's user list from the setup module and turns it into VidarUser objects. getall
 * sends a GET request with the filter code, reads the plain-text reply as Properties, and splits
 * four comma-separated lists that line up by position.
 */
package solvedex.gcfuri.drivers.adaptiverecognition.vidar.setup;

import solvedex.gcfuri.drivers.adaptiverecognition.vidar.ARModule;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.ARModuleGroup;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.VidarPlainTextResponse;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.VidarUser;
import solvedex.gcfuri.drivers.adaptiverecognition.vidar.WFilter;
import solvedex.traffic.formats.RawFmtUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ARM_users extends ARModule {
    
    @Override
    public ARModuleGroup getModuleGroup() {
        return ARModuleGroup.setup;
    }

    public List<VidarUser> getall(WFilter wfilter) throws Exception {
        // The query is this module's endpoint followed by the getall action and the filter code,
        // for example "...?getall&wfilter=" plus wfilter.getCode().
        String url = service.addressing.getModuleEndpoint(this)+"?getall&wfilter="+wfilter.getCode();
        VidarPlainTextResponse response = new VidarPlainTextResponse();
        service.GET(url, response);
        Properties props = response.asProperties();
        props.getProperty("guestlevel");
        int[] useridlist = RawFmtUtils.splitInt(props.getProperty("useridlist"), ',');
        String[] nicknamelist = RawFmtUtils.split(props.getProperty("nicknamelist"), ',');
        String[] fullnamelist = RawFmtUtils.split(props.getProperty("fullnamelist"), ',');
        int[] userlevellist = RawFmtUtils.splitInt(props.getProperty("userlevellist"), ',');
        List<VidarUser> result = new ArrayList<>();
        // The loop length comes from useridlist alone, and the other three arrays are read at the
        // same index. For example, ids "1,2" with nicknames "a,b" give users (1,a) and (2,b). A
        // shorter list ends the call with an ArrayIndexOutOfBoundsException.
        for (int i=0; i < useridlist.length; i++) {
            VidarUser user = new VidarUser();
            user.userid = useridlist[i];
            user.nickname = nicknamelist[i];
            user.fullname = fullnamelist[i];
            user.setRole(userlevellist[i]);
            result.add(user);
        }
        return result;
    }
}
