/*
 * Narrows the current profiles to those picked by the two profile arguments and the comparator,
 * removing every other key from the returned map.
 */
package ru.telbeza.planner.maspro.parser.command;

import java.util.HashMap;
import java.util.Map;

import ru.telbeza.planner.data.Profil;

public class RPCommand extends ProfileCommand {

    @Override
    public boolean execute() {
        HashMap<Integer, Profil> concernedSet = selectProfiles(_profile1,
                _profile2, _comparator);

        Map<Integer, Profil> map = _data.getCurrentProfiles();

        map.keySet().retainAll(concernedSet.keySet());

        return true;
    }

}
