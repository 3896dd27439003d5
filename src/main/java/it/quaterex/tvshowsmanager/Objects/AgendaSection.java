/*
 * Represents one agenda row: either a day header with its episode count, or a single episode, with
 * the other fields left unset.
 */
package it.quaterex.tvshowsmanager.Objects;

import java.util.Calendar;

public class AgendaSection {

    public Calendar calendar;
    public int count_episodes;
    public Episode episode;

    public AgendaSection(Calendar cal, int count){
        this.calendar = cal;
        this.count_episodes = count;
    }

    public AgendaSection(Episode episode){
        this.episode = episode;
    }

}
