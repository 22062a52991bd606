package velrilin.sql;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import velrilin.main.DateMessage;
import velrilin.main.VoiceMessage;

/**
 * Access to a device's day database yyyy-MM-dd.db, table VoiceMessage(id, phyIDA, DTMFA, phyIDB,
 * DTMFB, rstime, longtime, path). A database file that is not there is never created.
 */
public class Sqlite {
	private static Logger log = Logger.getLogger(Sqlite.class);

	private Connection open(String db) throws SQLException {
		return DriverManager.getConnection("jdbc:sqlite:" + db);
	}

	/**
	 * Runs the given query. Returns an empty list when the database is missing, and null when
	 * the query fails.
	 */
	public ArrayList<VoiceMessage> getVoiceMessage(String db, String sql) {
		ArrayList<VoiceMessage> list = new ArrayList<VoiceMessage>();
		if (!new File(db).isFile()) {
			return list;
		}
		Connection conn = null;
		try {
			conn = open(db);
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				VoiceMessage message = new VoiceMessage();
				message.setId(rs.getInt("id"));
				message.setPhyIDA(rs.getInt("phyIDA"));
				message.setDTMFA(rs.getString("DTMFA"));
				message.setPhyIDB(rs.getInt("phyIDB"));
				message.setDTMFB(rs.getString("DTMFB"));
				message.setRstime(rs.getString("rstime"));
				message.setLongtime(rs.getInt("longtime"));
				message.setPath(rs.getString("path"));
				list.add(message);
			}
			rs.close();
			stmt.close();
			return list;
		} catch (SQLException ex) {
			log.error("DB select Error :" + db, ex);
			return null;
		} finally {
			close(conn);
		}
	}

	/**
	 * The day's date (yyyy-MM-dd, from the file name), number of calls and total seconds; null
	 * without a readable database.
	 */
	public DateMessage getDateMessage(String db) {
		File file = new File(db);
		if (!file.isFile()) {
			return null;
		}
		Connection conn = null;
		try {
			conn = open(db);
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery("SELECT count(*), sum(longtime) FROM VoiceMessage");
			DateMessage message = new DateMessage();
			message.setDate(file.getName().substring(0, file.getName().lastIndexOf(".")));
			message.setVoicecount(rs.getInt(1));
			message.setTotaltime(rs.getInt(2));
			rs.close();
			stmt.close();
			return message;
		} catch (SQLException ex) {
			log.error("DB select Error :" + db, ex);
			return null;
		} finally {
			close(conn);
		}
	}

	/** Deletes the call of caller and callee at datetime (rstime). */
	public void deleteVoiceMessage(String db, String caller, String callee, String datetime) {
		if (!new File(db).isFile()) {
			return;
		}
		Connection conn = null;
		try {
			conn = open(db);
			PreparedStatement stmt = conn.prepareStatement(
					"DELETE FROM VoiceMessage WHERE DTMFA = ? AND DTMFB = ? AND rstime = ?");
			stmt.setString(1, caller);
			stmt.setString(2, callee);
			stmt.setString(3, datetime);
			stmt.executeUpdate();
			stmt.close();
		} catch (SQLException ex) {
			log.error("DB delete Error :" + db, ex);
		} finally {
			close(conn);
		}
	}

	private void close(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException ex) {
		}
	}
}
