package ru.telbeza.planner.component.production.model;

import java.util.List;

import ru.telbeza.planner.data.Profil;

/**
 * A series of tapes allocated to one profile: the tapes (profiles of the tapes table, whose names
 * are the volume serial numbers) and the non-numeric prefix shared by their names, e.g. "T" for
 * T0100..T0102.
 */
public class TapesStructure {

	private List<Profil> _serie;
	private String _prefix;

	/**
	 * Keeps the given list itself, not a copy, so later changes to the caller's list show through
	 * getSerie.
	 */
	public TapesStructure(List<Profil> serie, String prefix) {
		_serie = serie;
		_prefix = prefix;
	}

	public List<Profil> getSerie() {
		return _serie;
	}

	public void setSerie(List<Profil> serie) {
		_serie = serie;
	}

	public String getPrefix() {
		return _prefix;
	}

	public void setPrefix(String prefix) {
		_prefix = prefix;
	}
}
