/*
 * Pairs a username with an id; Episode passes an episode id here, while SerieFull passes a series
 * id.
 */
package it.quaterex.tvshowsmanager.Objects;

import java.io.Serializable;

public class Followerepisode implements Serializable {

    public int idEpisode;
    public String username;

    public Followerepisode(){
        this.idEpisode = 0;
        this.username = "";
    }

    public Followerepisode(int episode, String username){
        this.idEpisode = episode;
        this.username = username;
    }

}
