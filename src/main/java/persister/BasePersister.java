package persister;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.SqlParameter;

import entity.Entity;
import entity.Test;

/**
 * Basisklasse der Persister: liest und schreibt die Entities einer Klasse in
 * "ihrer" Tabelle (Spalten = db-Felder der Entity, siehe Entity).
 * SQL-Fehler werden als PersisterException (unchecked) weitergegeben.
 */
public abstract class BasePersister<E extends Entity> {

	protected final PersisterFactory persisterFactory;
	private final Class<E> entityClass;
	private final String tableName;
	/** zuletzt vergebene Id, damit zwei getNextId() vor dem Speichern verschiedene Ids liefern */
	private long lastGivenId = 0;

	protected BasePersister(PersisterFactory persisterFactory, Class<E> entityClass, String tableName) {
		this.persisterFactory = persisterFactory;
		this.entityClass = entityClass;
		this.tableName = tableName;
	}

	protected Connection getConnection() {
		return persisterFactory.getConnection();
	}

	/**
	 * Spalte der Nummer, unter der die Entity innerhalb ihres Tests adressiert
	 * wird (z.B. "itemno"), oder null, wenn es keine gibt.
	 */
	protected String getNumberColumn() {
		return null;
	}

	/**
	 * Sortierung für retrieveAll/retrieveAllOfTest ohne Angabe: nach Nummer, sonst nach Id.
	 */
	public String getDefaultOrderBy() {
		return getNumberColumn() != null ? getNumberColumn() : "Id";
	}

	public E createNewEntity() {
		try {
			return entityClass.newInstance();
		}
		catch (Exception e) {
			throw new PersisterException("Entity " + entityClass.getName() + " kann nicht angelegt werden", e);
		}
	}

	/**
	 * Entity mit der Id, null für 0 oder eine unbekannte Id.
	 */
	public E retrieve(long id) {
		if (id == 0) {
			return null;
		}
		return selectFirst("Id = ?", null, Long.valueOf(id));
	}

	public List<E> retrieveAll() {
		return select(null, getDefaultOrderBy());
	}

	/**
	 * Entities zu einer WHERE-Bedingung (null = alle) in der angegebenen Sortierung (null = Standard).
	 */
	public List<E> retrieveMany(String where, String orderBy) {
		return select(where, orderBy != null ? orderBy : getDefaultOrderBy());
	}

	public List<E> retrieveAllOfTest(Test test) {
		return retrieveAllOfTest(test, null);
	}

	public List<E> retrieveAllOfTest(Test test, String orderBy) {
		return select("testid = ?", orderBy != null ? orderBy : getDefaultOrderBy(), Long.valueOf(test.dbId));
	}

	public E retrieveByNumber(Test test, long number) {
		return retrieveByNumber(test.dbId, number, null);
	}

	public E retrieveByNumber(long testId, long number) {
		return retrieveByNumber(testId, number, null);
	}

	public E retrieveByNumber(Test test, long number, String additionalWhere) {
		return retrieveByNumber(test.dbId, number, additionalWhere);
	}

	/**
	 * Entity des Tests mit der Nummer (Nummernspalte), ggf. weiter eingeschränkt;
	 * null für die Nummer 0 oder wenn es keine gibt.
	 */
	public E retrieveByNumber(long testId, long number, String additionalWhere) {
		if (number == 0) {
			return null;
		}
		String where = "testid = ? AND " + getNumberColumn() + " = ?";
		if (additionalWhere != null) {
			where += " AND (" + additionalWhere + ")";
		}
		return selectFirst(where, null, Long.valueOf(testId), Long.valueOf(number));
	}

	/**
	 * Nächste freie Nummer im Test (höchste + 1, mindestens 1).
	 */
	public long getNextAvailableNo(Test test) {
		long max = selectLong("SELECT MAX(" + getNumberColumn() + ") FROM " + tableName + " WHERE testid = ?", Long.valueOf(test.dbId));
		return Math.max(max, 0) + 1;
	}

	/**
	 * Neue, in der Tabelle noch unbenutzte Id.
	 */
	public synchronized long getNextId() {
		long id = selectLong("SELECT MAX(Id) FROM " + tableName) + 1;
		if (id <= lastGivenId) {
			id = lastGivenId + 1;
		}
		lastGivenId = id;
		return id;
	}

	/**
	 * Speichert die Entity (siehe update(e, true)). Nimmt auch eine als Entity typisierte Referenz.
	 */
	public void update(Entity e) {
		update(entityClass.cast(e), true);
	}

	/**
	 * Speichert die Entity. Ohne Id erhält sie eine neue Id und wird eingefügt;
	 * mit Id wird die Zeile geändert, wenn es sie gibt, sonst mit dieser Id eingefügt.
	 * @param checkExisting false: ohne Prüfung einfügen (die Zeile gibt es sicher noch nicht)
	 */
	public void update(E e, boolean checkExisting) {
		if (!e.isIdSupported()) {
			insert(e);
		}
		else if (e.getDbIdX() == 0) {
			e.setDbId(getNextId());
			insert(e);
		}
		else if (checkExisting && exists(e.getDbIdX())) {
			executeWithEntityParameters("UPDATE " + tableName + " " + e.getUpdateAssignments() + " WHERE Id = " + e.getDbIdX(), e);
		}
		else {
			insert(e);
		}
		e.resetDirtyFlag();
		persisterFactory.entityChanged(e);
	}

	private void insert(E e) {
		executeWithEntityParameters("INSERT INTO " + tableName + " " + e.getInsertFieldNames() + " VALUES " + e.getInsertFieldValues(), e);
	}

	public void delete(E e) {
		execute("DELETE FROM " + tableName + " WHERE Id = ?", Long.valueOf(e.getDbIdX()));
		persisterFactory.entityChanged(e);
	}

	protected boolean exists(long id) {
		return selectLong("SELECT COUNT(*) FROM " + tableName + " WHERE Id = ?", Long.valueOf(id)) > 0;
	}

	// ------------------------------------------------------------------
	// SQL-Hilfen

	/**
	 * SELECT aller Spalten der Entity-Klasse; where/orderBy dürfen null sein.
	 */
	protected List<E> select(String where, String orderBy, Object... params) {
		String sql = "SELECT " + Entity.getSelectFieldNames(entityClass) + " FROM " + tableName;
		if (where != null && where.trim().length() > 0) {
			sql += " WHERE " + where;
		}
		if (orderBy != null && orderBy.trim().length() > 0) {
			sql += " ORDER BY " + orderBy;
		}
		List<E> result = new ArrayList<E>();
		try {
			PreparedStatement ps = getConnection().prepareStatement(sql);
			try {
				bind(ps, params);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					E e = createNewEntity();
					e.setValuesFromResultSet(rs);
					result.add(e);
				}
				rs.close();
			}
			finally {
				ps.close();
			}
		}
		catch (SQLException ex) {
			throw new PersisterException(sql, ex);
		}
		return result;
	}

	protected E selectFirst(String where, String orderBy, Object... params) {
		List<E> l = select(where, orderBy, params);
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * Erster Wert der ersten Zeile als long, 0 bei NULL oder ohne Zeile.
	 */
	protected long selectLong(String sql, Object... params) {
		try {
			PreparedStatement ps = getConnection().prepareStatement(sql);
			try {
				bind(ps, params);
				ResultSet rs = ps.executeQuery();
				long value = rs.next() ? rs.getLong(1) : 0;
				rs.close();
				return value;
			}
			finally {
				ps.close();
			}
		}
		catch (SQLException ex) {
			throw new PersisterException(sql, ex);
		}
	}

	/**
	 * Erste Spalte aller Zeilen als Strings (auch null-Einträge).
	 */
	protected List<String> selectStrings(String sql, Object... params) {
		List<String> result = new ArrayList<String>();
		try {
			PreparedStatement ps = getConnection().prepareStatement(sql);
			try {
				bind(ps, params);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					result.add(rs.getString(1));
				}
				rs.close();
			}
			finally {
				ps.close();
			}
		}
		catch (SQLException ex) {
			throw new PersisterException(sql, ex);
		}
		return result;
	}

	protected int execute(String sql, Object... params) {
		try {
			PreparedStatement ps = getConnection().prepareStatement(sql);
			try {
				bind(ps, params);
				return ps.executeUpdate();
			}
			finally {
				ps.close();
			}
		}
		catch (SQLException ex) {
			throw new PersisterException(sql, ex);
		}
	}

	private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
	}

	/**
	 * Führt das von der Entity gebaute INSERT/UPDATE aus. Für jedes "?" (Dateifeld,
	 * SqlParameter in der Werteliste) wird der nächste nicht-leere Wert aus
	 * getPreparedStatementParameters() gebunden.
	 */
	private void executeWithEntityParameters(String sql, Entity e) {
		List<InputStream> streams = new ArrayList<InputStream>();
		try {
			PreparedStatement ps = getConnection().prepareStatement(sql);
			try {
				int count = 0;
				for (Object v : e.getFieldValueList()) {
					if (v == SqlParameter.getInstance()) {
						count++;
					}
				}
				if (count > 0) {
					Iterator<Object> paramIter = e.getPreparedStatementParameters().iterator();
					for (int i = 1; i <= count; i++) {
						Object p = paramIter.next();
						while (p == null) {
							p = paramIter.next();
						}
						if (p instanceof File) {
							File f = (File) p;
							InputStream in = new FileInputStream(f);
							streams.add(in);
							ps.setBinaryStream(i, in, (int) f.length());
						}
						else {
							ps.setObject(i, p);
						}
					}
				}
				ps.executeUpdate();
			}
			finally {
				ps.close();
				for (InputStream in : streams) {
					in.close();
				}
			}
		}
		catch (SQLException ex) {
			throw new PersisterException(sql, ex);
		}
		catch (IOException ex) {
			throw new PersisterException(sql, ex);
		}
	}
}
