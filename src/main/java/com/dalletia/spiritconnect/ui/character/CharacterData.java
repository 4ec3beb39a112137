package com.dalletia.spiritconnect.ui.character;

import java.io.Serializable;

/**
 * data
 */
public class CharacterData implements Serializable {
    public String character_id;
    public String full_name;        // name
    public boolean is_self;         // is self
    /**
     * A value of 2 marks an admin. Admins cannot be marked for removal in a group.
     */
    public int user_role;           // role -> 2 is admin
    public String photo_url;        // pic url
    public String default_photo_name;
}
