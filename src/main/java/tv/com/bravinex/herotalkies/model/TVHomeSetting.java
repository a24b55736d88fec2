/*
 * Describes one entry of the TV home menu. Given a menu type, the constructor fixes the entry's
 * icon, title and description, and all four fields are final. Each of the six enum constants has
 * its own case in the switch.
 */
package tv.com.bravinex.herotalkies.model;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class TVHomeSetting {

    public enum TVHomeSettingType {
        TVHomeSettingTypeHOME,
        TVHomeSettingTypeLIVETV,
        TVHomeSettingTypeBROWSE,
        TVHomeSettingTypeSEARCH,
        TVHomeSettingTypeMYLISTS,
        TVHomeSettingTypeSETTINGS
    }
    public final GoogleMaterial.Icon icon;
    public final String title;
    public final String description;
    public final TVHomeSettingType type;

    public TVHomeSetting(TVHomeSettingType type) {
        this.type = type;
        // Switching on a null type throws NullPointerException, so callers must pass one of the
        // constants.
        switch (type) {
            case TVHomeSettingTypeHOME:
                this.icon = GoogleMaterial.Icon.gmd_home;
                this.title = "Home";
                this.description = "Personalised home screen, listing your favourite content";
                break;
            case TVHomeSettingTypeLIVETV:
                this.icon = GoogleMaterial.Icon.gmd_live_tv;
                this.title = "Live TV";
                this.description = "Watch your favourite TV channels";
                break;
            case TVHomeSettingTypeBROWSE:
                this.icon = GoogleMaterial.Icon.gmd_theaters;
                this.title = "Browse";
                this.description = "Browse through your favourite movies, actors, genres etc.";
                break;
            case TVHomeSettingTypeSEARCH:
                this.icon = GoogleMaterial.Icon.gmd_search;
                this.title = "Search";
                this.description = "Have something in mind ? Type to search it";
                break;
            case TVHomeSettingTypeMYLISTS:
                this.icon = GoogleMaterial.Icon.gmd_playlist_play;
                this.title = "My Lists";
                this.description = "Your favorite movies will be listed here";
                break;
            case TVHomeSettingTypeSETTINGS:
                this.icon = GoogleMaterial.Icon.gmd_settings;
                this.title = "Settings";
                this.description = "Customise your app experience by changing the app settings";
                break;
            // The compiler requires this branch: a switch statement over an enum is not treated as
            // exhaustive, so without it the final fields would not be definitely assigned. Only a
            // constant added later without its own case reaches it, and that entry gets the home
            // icon and empty texts.
            default:
                this.icon = GoogleMaterial.Icon.gmd_home;
                this.title = "";
                this.description = "";
        }
    }
}
