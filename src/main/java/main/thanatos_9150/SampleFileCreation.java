/*
 * Builds a JSON sample of up to 25 records for each output row of a process and stores it in
 * bdi_attrib_1213 of bdi_tbl_53 for that row's bdi_attrib_1100. getProcessOutputDetails drives the
 * run: a row with a file path has its file read over SFTP or from S3 and split into records;
 * otherwise a Hive or MySQL connection is opened, and makeajson selects the listed columns and
 * writes the table's row count to bdi_tbl_1161. Each row's values live in static fields, and
 * makeajson reads destdb_details and bdidbtableid from them, so getProcessOutputDetails must set
 * them first.
 */
package main.thanatos_9150;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.S3Object;
import com.edm.internal.Decrypt;
import com.edm.internal.JsonToMapConveter;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

/**
 * Every field and method is static, so all callers in one JVM share the per-row fields below, and
 * each call to getProcessOutputDetails overwrites them.
 */
public class SampleFileCreation {
	/**
	 * Values of the output row being handled, reassigned on each pass of the loop in
	 * getProcessOutputDetails; after the call they still hold the last row's values.
	 */
	static Integer usecaseid = null;
	static Integer bdidbtableid = null;
	static String tblnm = null;
	static String destdb_details = null;
	static String filepath = null;
	/**
	 * total_output is the number of output rows, and sucessful_output counts writes to bdi_tbl_53.
	 * In the file branch the count grows once per file-info row, so a row with zero or two
	 * file-info rows leaves the two counts unequal and the final check fails.
	 */
	static int total_output=0;
	static int sucessful_output = 0;
	/**
	 * Only the value 1 makes parse_db_name build the name from dynamic_name_pattern; when the row
	 * lacks it, it is 0 and the name comes from the credentials.
	 */
	static int dynamic_dbname_flag = 0;
	static String dynamic_name_pattern = null;
	static String dbname = null;
	static String queuename = null;
	/**
	 * Replaced by a new client on each readFileFromAWS call and shut down in that method's finally
	 * block, so no client is reused across calls.
	 */
	private static AmazonS3 s3Client = null;

	/**
	 * Loops over the process's output rows and writes one JSON sample per row, or per file-info
	 * row in the file branch. The first exception in any row ends the loop, so later rows are not
	 * tried; the exception is logged, not rethrown, and the count check at the end then decides
	 * whether the call throws.
	 */
	public static void getProcessOutputDetails(Logger filelogger, Logger jdbclogger, int task_id, int attemptNo, int flowid,
			int processid) throws Exception {
		// Records for jdbclogger are comma-separated fields beginning with the task, attempt and
		// flow ids.
		jdbclogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(flowid)
				+ "," + "Getting Process Output Details" + "," + "" + "," + 0 + "," + 0 + ",0");

		// Reset so a previous call's count does not carry into this call's final comparison.
		sucessful_output = 0;
		try {

			// The process id is appended to ConstantParams.GETOUTPUTDETAILS as text, and each
			// returned map is one output row keyed by column name.
			List<Map<String, Object>> rs1 = JsonToMapConveter.getQueryResult(jdbclogger, filelogger, task_id, attemptNo,
					flowid, "Getting Process Output Details",
					ConstantParams.GETOUTPUTDETAILS
							+ processid,
					null, 9150);

			total_output =rs1.size();
			for (Map<String, Object> result : rs1) {
				// An absent column gives null, or 0 for the flag. A value that is not a number
				// makes parseInt throw, and a flag object that is not an Integer makes the cast
				// throw; either ends the whole loop in the catch below.
				usecaseid = (result.get("bdi_attrib_440") != null) ? Integer.parseInt(result.get("bdi_attrib_440").toString()) : null;
				bdidbtableid = (result.get("bdi_attrib_1100") != null) ? Integer.parseInt(result.get("bdi_attrib_1100").toString()) : null;
				tblnm = (result.get("bdi_attrib_1102") != null) ? result.get("bdi_attrib_1102").toString() : null;
				destdb_details = (result.get("bdi_attrib_224") != null) ? result.get("bdi_attrib_224").toString() : null;
				filepath = (result.get("bdi_attrib_1033") != null) ? result.get("bdi_attrib_1033").toString() : null;
				dynamic_dbname_flag = (result.get("bdi_attrib_295") != null) ? ((Integer) result.get("bdi_attrib_295")).intValue() : 0;
				dynamic_name_pattern = (result.get("bdi_attrib_296") != null) ? result.get("bdi_attrib_296").toString() : null;
				

				System.out.println(usecaseid + " " + bdidbtableid + " " + tblnm + " " + destdb_details);

				// Stays empty if db_type is neither SFTP nor AWS; the record loop below then does
				// not run and the table name maps to an empty array.
				ArrayList<String> fileContent = new ArrayList<String>();
				// A file path selects the file branch; without one the sample comes from a
				// database query.
				if (filepath != null) {

					JSONObject obj = new JSONObject(Decrypt.getDeciphered(destdb_details));
					String dbType = obj.get("db_type").toString();
					if (dbType.equalsIgnoreCase("SFTP")) {
						// SFTP reads the row's file path, while AWS below ignores it and uses the
						// table name as the object name inside the configured directory.
						fileContent = readFileFromSFTP(filelogger, jdbclogger, task_id, attemptNo, flowid, filepath, destdb_details);
						System.out.println(fileContent);
					} else if (dbType.equalsIgnoreCase("AWS")) {
						fileContent = readFileFromAWS(filelogger, jdbclogger, task_id, attemptNo, flowid, tblnm, destdb_details);
					}

					JSONObject jsonCreation =  new JSONObject();
					// bdidbtableid is appended to ConstantParams.GETFILEINFO. Each returned row
					// supplies the header flag and delimiter and causes its own write to
					// bdi_tbl_53 for the same id, so with several rows the last write is the one
					// kept.
					List<Map<String, Object>> fileInfo = JsonToMapConveter.getQueryResult(jdbclogger, filelogger, task_id,
							attemptNo, flowid, "Getting File Details",
							ConstantParams.GETFILEINFO
									+ bdidbtableid,
							null, 9150);
				

					for (Map<String, Object> info : fileInfo) {
						// Only 1 marks the first line as column names; any other value, or none,
						// names the columns header1, header2 and so on.
						int header = (info.get("bdi_attrib_1109") != null)
								? ((Integer) info.get("bdi_attrib_1109")).intValue()
								: 0;
						// The delimiter is quoted, so String.split takes characters such as | or .
						// as plain text.
						String delimiter = Pattern.quote((info.get("bdi_attrib_1108") != null) ? info.get("bdi_attrib_1108").toString() : ",");
						JSONArray jsonarray = new JSONArray();
						int startingPoint = 0;
						if (header == 1) {
							startingPoint = 1;
						}
						// The readers keep at most 25 lines, so this makes at most 25 records, or
						// 24 when the first line is a header.
						for (int i = startingPoint; i < fileContent.size(); i++) {
							
							Map<String, String> jsonresponse = new HashMap<String, String>();
							// The column count comes from the first line. A data line keeps its empty
							// fields, missing fields are empty, and extra fields are dropped. With a
							// header, "id,name" over "7,Ann" gives {"id":"7","name":"Ann"}, and over
							// "7" gives {"id":"7","name":""}. Without one, "7,Ann" gives
							// {"header1":"7","header2":"Ann"}.
							String[] fields = fileContent.get(i).split(delimiter, -1);
							// Here the first line is split without -1, so its trailing empty
							// fields do not count: a first line of "id,name," gives two columns.
							// The split is repeated on each pass and gives the same result each
							// time.
							for (int j = 0; j < fileContent.get(0).split(delimiter).length; j++) {
								String field = (j < fields.length) ? fields[j] : "";
								if (header == 1) {
									
									// Duplicate header names share one map key, so the later
									// column wins: "a,a" over "1,2" gives {"a":"2"}.
									jsonresponse.put(fileContent.get(0).split(delimiter)[j],
											field);
					
								} else {
									jsonresponse.put("header" + (j + 1), field);
								}

								System.out.println(field);
							}
							
							// org.json wraps the Map as a JSON object; HashMap gives no fixed key
							// order.
							jsonarray.put(jsonresponse);

						}
						// Every file-info row puts into the same jsonCreation under tblnm,
						// replacing the previous array.
						jsonCreation.put(tblnm, jsonarray);
						
						System.out.println(jsonCreation);
						// updatetable throws on a failed write, which skips the increment and ends
						// the loop through the outer catch.
						updatetable(filelogger,jdbclogger,task_id, attemptNo, bdidbtableid, jsonCreation);
						sucessful_output ++;
	
					}

				} else {
					
				// Looked up again for every output row, although the query does not depend on the
				// row.
				queuename = get_queue_name(filelogger, jdbclogger, task_id, attemptNo);

				// The resulting name is both the database in the JDBC URL and the qualifier in
				// makeajson's SELECT and COUNT queries.
				dbname = parse_db_name(filelogger, jdbclogger, dynamic_dbname_flag, dynamic_name_pattern, destdb_details);
	
				// connect to the table to get the columns; the connection is closed after this row
				try (Connection connect =  connectToDb(filelogger, jdbclogger, task_id, attemptNo, flowid, processid,
						usecaseid, bdidbtableid, tblnm, destdb_details, dbname, queuename)) {
				// connectToDb returns null when db_type is AWS; try-with-resources accepts a null
				// resource, and makeajson then throws because the connection is null.
				String columns = getcolumns(filelogger, jdbclogger, task_id, attemptNo, bdidbtableid);
				//create the json response
				JSONObject datajson = makeajson(filelogger, jdbclogger, task_id, attemptNo, flowid, connect, tblnm, destdb_details, columns, dbname);
				//update the table 53
				updatetable(filelogger,jdbclogger,task_id, attemptNo, bdidbtableid, datajson);
				// Reached only when makeajson and updatetable did not throw. makeajson may return
				// null, for an empty column list or a type other than MySQL or Hive; updatetable
				// then sets the column to NULL, and the row still counts as a success.
				sucessful_output ++;

				jdbclogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(flowid)
				+ "," + "Sucessfully updated the table number 53 for "+ sucessful_output +" tables for table id" + " "+tblnm + "");

				System.out.println("Updated for the table sucessfully");
				}
				
				}
			}
			
		} catch (Exception e) {
			
			// The error goes to both loggers and is not rethrown, so control falls through to the
			// count check.
			jdbclogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(flowid)
			+ "," + "Getting Process Output Details" + "," + "UMDH DB Access error" + "," + 0 + "," + 53550 + ","+ 1 +"");
			StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
			filelogger.error(e.getMessage() + "\n" + stackTrace.toString());
			
		}

		// With three output rows where the second fails, sucessful_output is 1 against 3 and the
		// method throws. With no output rows both are 0 and the run is logged as complete.
		if(sucessful_output == total_output) {
			
				jdbclogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(flowid)
				+ "," + "Updated all the output tables with the data in table");
		
	
				filelogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(flowid)
				+ "," + "Updated all the output tables with the data in table");
				
		}
		else {
			filelogger.info("Could not populate the json values for all the output table");
			jdbclogger.info("Could not populate the json values for all the output table");
			System.out.println("Could not populate the json value for all the output table");
			throw new Exception("Could not populate the json values for all the output table");
		}
	}

	/**
	 * Builds a new client from the decrypted credentials on every call. The object key is
	 * directory + tablename with no separator added, so "in/" and "orders.csv" give
	 * "in/orders.csv". Any failure, including an empty file that makes get(0) throw, ends in an
	 * IllegalStateException. The client is shut down before the method returns.
	 */
	private static ArrayList<String> readFileFromAWS(Logger filelogger, Logger jdbclogger, int task_id, int attemptNo, int flowid,
			String tablename,String access_credentials) throws JSONException {
		ArrayList<String> fileContent = new ArrayList<String>();
		// These lookups run before the try, so a missing key throws JSONException to the caller
		// rather than the IllegalStateException at the end.
		JSONObject obj = new JSONObject(Decrypt.getDeciphered(access_credentials));
		String access_key = obj.get("access_key").toString();
		String secret_key = obj.get("secret_key").toString();
		String region_id = obj.get("region").toString();
		String bucket = obj.get("bucket").toString();
		String directory = obj.get("directory").toString();
		BasicAWSCredentials awsCreds = new BasicAWSCredentials(access_key, secret_key);
		
		s3Client = AmazonS3ClientBuilder.standard().withCredentials(new AWSStaticCredentialsProvider(awsCreds))
                .withRegion(region_id).build();

		 // The object stream and its readers are closed by try-with-resources before the finally
		 // block shuts the client down.
		 try (S3Object s3Object = s3Client.getObject(bucket, directory + tablename);
		 InputStreamReader streamReader = new InputStreamReader(s3Object.getObjectContent(), StandardCharsets.UTF_8);
		 BufferedReader br = new BufferedReader(streamReader);) {	
			// keep at most the first 25 lines of the file
			String line;
			int counter = 0;
			while((line = br.readLine()) !=null) {
				// The check runs before the add, so at most 25 lines are kept.
				if (counter ==25)
	        		break;
			fileContent.add(line);
			counter=counter+1;
			
			}
			System.out.println(fileContent.get(0));
			return fileContent;
			
		    } catch (IOException io) {
	        // Failures are printed to standard output only; after the finally block, control
	        // reaches the throw below.
	        System.out.println("Exception occurred during reading file from AWS server due to " + io.getMessage());
	    } catch (Exception e) {
	        System.out.println("Exception occurred during reading file from AWS server due to " + e.getMessage());
	    } finally {
	    	// finally also runs on the successful return, so the client is shut down after every
	    	// attempt that reached the try.
	    	s3Client.shutdown();
	    }
		throw new IllegalStateException("Could not read the file " + directory + tablename + " from the AWS server");
	}

	/**
	 * Gets db_type and then a connection. Any failure from either, including a refused database
	 * login from DriverManager, is rethrown with the credentials-parsing message, so the real
	 * cause is only in filelogger. Returns null for an AWS destination.
	 */
	public static Connection connectToDb(Logger filelogger, Logger jdbclogger, int task_id, int attemptNo, int flowid,
			int processid, Integer usecaseid, Integer bdidbtableid, String tblnm, String destdb_details,
			String dbname, String queuename) throws Exception {

		StringWriter stackTrace = null;
		try {
			String dbType = findQueryType(filelogger, jdbclogger, task_id, attemptNo, flowid,
					destdb_details);
	
		System.out.println("DATABASE: " + dbType);
		
		return getdatabaseConnection(filelogger, jdbclogger, task_id, attemptNo, flowid, destdb_details,
				dbType,dbname, queuename);
		}
		catch(Exception e)
		{
			System.out.println(e);
			stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
			filelogger.error(e.getMessage() + "\n" + stackTrace.toString());
			jdbclogger.info(
					task_id + "," + attemptNo + "," + flowid + "" + "," + "Failed to parse Destination Database credentials Json"  + "," + 0
							+ "," + 53550 + "," + 1 + "");
			throw new Exception("Failed to parse Destination Database credentials Json");

		}

	}

	/**
	 * getString throws when db_type is missing, and decryption or JSON errors land in the same
	 * catch; all of them are rethrown with one generic message after the stack trace goes to
	 * filelogger.
	 */
	protected static String findQueryType(Logger filelogger, Logger jdbclogger, int task_id, int attemptNo, int flowid,
			String credential) throws Exception {

		jdbclogger.info(
				task_id + "," + attemptNo + "," + flowid + "" + "," + "Find database type" + "," + "" + "," + 0 + ","
						+ 0 + "," + 0 + "");
		StringWriter stackTrace = null;
		String qType = "";
		try {

			JSONObject obj = new JSONObject(Decrypt.getDeciphered(credential));
			qType = obj.getString("db_type");
			jdbclogger.info(task_id + "," + attemptNo + "," + flowid + "" + "," + "Find database type" + "," + ""
					+ "," + 1 + "," + 0 + "," + 0 + "");
			return qType;

		} catch (Exception e) {
			stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
			filelogger.error(e.getMessage() + "\n" + stackTrace.toString());
			jdbclogger.info(
					task_id + "," + attemptNo + "," + flowid + "" + "," + "Find query type" + "," + "Failed to parse Destination Database credentials Json"  + "," + 0
							+ "," + 53550 + "," + 1 + "");
			throw new Exception("Failed to parse Destination Database credentials Json.");
		}
		
	}


	protected static Connection getdatabaseConnection(Logger loggeralob, Logger jdbclogger, int task_id, int attemptNo,
			int flowid, String credential, String dbType,String dbname, String queuename) throws Exception {
		String DB_URL = null;
		String DB_USER = null;
		String DB_PW = null;			
		JSONObject obj = new JSONObject(Decrypt.getDeciphered(credential));
		if (dbType.equalsIgnoreCase("HIVE")) {

			if (queuename != null){
			DB_URL = "jdbc:hive2://" + obj.getString("host") + ":" + obj.getString("port") + "/" + dbname + "?autoReconnect=true;mapred.job.queue.name=root."+queuename;
			}
			else{
				DB_URL = "jdbc:hive2://" + obj.getString("host") + ":" + obj.getString("port") + "/" + dbname;
			}
			// Class.forName loads the driver class named in ConstantParams, so a missing driver
			// jar throws ClassNotFoundException here.
			Class.forName(ConstantParams.HIVE_JDBC_DRIVER);
		} else if (dbType.equalsIgnoreCase("MYSQL")) {

			DB_URL = "jdbc:mysql://" + obj.getString("host") + ":" + obj.getString("port") + "/" + dbname ;
		
			Class.forName(ConstantParams.MYSQL_JDBC_DRIVER);
		

		} 
		else if (dbType.equalsIgnoreCase("HBASE")) {
			// no URL is built for HBase; the connection attempt below uses a null URL

		} 
		else if (dbType.equalsIgnoreCase("AWS")) {
			// Returns before login and pwd are read, so AWS credentials need neither key.
			jdbclogger.info(task_id + "," + attemptNo + "," + flowid + "" + "," + "Getting Connection" + "," + ""
					+ "," + 1 + "," + 0 + "," + 0 + "");
			return null;
			
			
		}else {
			
			// Any other db_type, SFTP included, throws.
			System.out.println("Could not find the class name");
			loggeralob.info("Could not find the class name");
			jdbclogger.info("Could not find the class name");

			throw new Exception("Generate query: cannot find db type of destination.");
		}
		System.out.println("Connecting to the database " +DB_URL );
		// Read only for Hive, MySQL and HBase; getString throws if either key is absent.
		DB_USER = obj.getString("login");
		DB_PW = obj.getString("pwd");
	
		
			return DriverManager.getConnection(DB_URL, DB_USER, DB_PW);
		
	}


	/**
	 * Returns the non-null bdi_attrib_1364 values of the rows found for the table id, joined by ",
	 * ". No rows, or only null values, give an empty string.
	 */
	public static String getcolumns(Logger loggeralob, Logger jdbclogger, int task_id, int attemptNo,
			Integer bdidbtableid) throws JsonProcessingException {
		String columnames = "";
		List<String> columns = new ArrayList<String>();
		loggeralob.info("Getting columns which are not pii sensitive");
		jdbclogger.info("Getting columns which are not pii sensitive");

		List<Map<String, Object>> rs1 = JsonToMapConveter.getQueryResult(jdbclogger, loggeralob, task_id, attemptNo, 0,
				"Getting columns name which are not pii sensitive",
				ConstantParams.GETCOLUMNSNAME
						+ bdidbtableid,
				null, 9150);
		int total_columns = rs1.size();
		
		if(total_columns ==0 ) {
			loggeralob.info("Could not find the non pii sensitive columns on the table");
			jdbclogger.info("Could not find the non pii sensitive columns on the table");
			
		}else {

		for (Map<String, Object> result : rs1) {

			if (result.get("bdi_attrib_1364") != null) {

				columns.add(result.get("bdi_attrib_1364").toString());
			}

		}
		// List.toString gives "[id, name]"; the brackets become spaces and the trim below removes
		// them, giving "id, name". An empty list gives "[]", which ends as "".
		columnames = columns.toString().replace('[', ' ').replace(']', ' ');

	}
		return columnames.trim();
	}


	/**
	 * The db type comes from the static destdb_details rather than the credential parameter, and
	 * updatenumberofrecords receives the static bdidbtableid. A null connection throws; a type
	 * other than MySQL or Hive returns null with no queries run.
	 */
	public static JSONObject makeajson(Logger loggeralob, Logger jdbclogger, int task_id, int attemptNo, int flowid,
			Connection dbConnection, String tablename, String credential, String columns, String dbname)
			throws Exception {
		JSONObject result = null;
		
		JSONObject obj = new JSONObject(Decrypt.getDeciphered(destdb_details));
		String dbType = obj.getString("db_type");
		if (dbConnection != null) {
			if (dbType.equalsIgnoreCase("MYSQL") || dbType.equalsIgnoreCase("HIVE")) {
				
			// Empty columns skip the sample, so null is returned, but the record count below is
			// still written.
			if (columns != "" && columns != null) {
				// With dbname "sales", tablename "orders" and columns "id, name", the query is
				// SELECT id, name FROM `sales`.`orders` LIMIT 25. The column names are inserted as
				// given, without quoting.
				String query = "SELECT " + columns + " FROM `" + dbname + "`.`" + tablename + "` LIMIT 25";
				
				try {
					Statement stmt = dbConnection.createStatement();
					try {
						ResultSet rs = stmt.executeQuery(query);
						String json_data = convertResultSetToJson(rs, tablename);
						  // Every apostrophe in the JSON text becomes a space, so a value O'Neil
						  // is stored as O Neil.
						  json_data =  json_data.replaceAll("'", " "); 
						System.out.println(json_data);
						 result = new JSONObject(json_data);

						loggeralob.info("Sucessfully created the json data");
					} finally {
			     		 // Under JDBC, closing the Statement also closes its ResultSet, so the
			     		 // ResultSet is released here too.
			     		 if (stmt != null) stmt.close(); 
					}
				} catch (Exception e) {
					
					jdbclogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(flowid)
					+ "," + "Could not query the database");
					StringWriter stackTrace = new StringWriter();
					e.printStackTrace(new PrintWriter(stackTrace));
					loggeralob.error(e.getMessage() + "\n" + stackTrace.toString());
					// The cause is logged to loggeralob; callers get only an SQLException with a
					// fixed message.
					throw new SQLException("Could not query the database");
				}
			

			} else {

				result = null;

			}
			// update the table 1161
			String query2 = "SELECT count(*) as counttotal FROM `" + dbname + "`.`" + tablename + "`";
			// Runs for MySQL and Hive whether or not a sample was built, and its failure throws
			// before result is returned.
			updatenumberofrecords(query2, dbConnection, loggeralob, jdbclogger, task_id, attemptNo, bdidbtableid);
			}


		}else {
			loggeralob.info("Could not find the database Connections");
			jdbclogger.info("Could not find the database Connections");
			System.out.println("Could not find the database Connections");
			throw new Exception("Could not find the database Connections");
		}


		return result;
	}


	/**
	 * Turns every row into a JSON object and wraps them as {"orders":[{"id":"7"}]} for table
	 * orders; an empty result gives {"orders":[]}. The text is returned and parsed again by
	 * makeajson.
	 */
	public static String convertResultSetToJson(ResultSet resultSet, String tableName)throws Exception{
        JSONArray jsonArray = new JSONArray();

        // Iterate through each row of the ResultSet
        while (resultSet.next()) {
            // The metadata is fetched again for each row, and it is the same for all rows.
            ResultSetMetaData metaData = resultSet.getMetaData();
            JSONObject jsonObject = new JSONObject();

            // Iterate through each column of the current row
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                // Every occurrence of the table name followed by a dot is removed, so orders.id
                // becomes id. Two columns that end up with the same name share one key, and the
                // later one wins.
                String columnName = metaData.getColumnName(i).replace(tableName + ".", "");
                try {
					// An SQL NULL is kept as JSON null. Carriage returns are stripped from every
					// other value.
					String value = resultSet.getString(i);
					jsonObject.put(columnName, value == null ? JSONObject.NULL : value.replace("\r", ""));
				} catch (Exception e) {
                  
                    e.printStackTrace();
                    System.out.println("Could not create the json data");
                  	// The original exception goes only to standard error.
                  	throw new Exception("Could not create the json data");
				}
                
            }

            jsonArray.put(jsonObject);
        }
      
        JSONObject jsonObjectWithTableName = new JSONObject();
        try {
        jsonObjectWithTableName.put(tableName, jsonArray);
        }catch(Exception e) {
            e.printStackTrace();
            System.out.println("Could not create the json data");
          	throw new Exception("Could not create the json data");
        }
        // Print the formed JSON
        System.out.println("Formed json: " + jsonObjectWithTableName.toString());
        return jsonObjectWithTableName.toString();

    }


	/**
	 * Writes the JSON text, or SQL NULL when data is null, into bdi_attrib_1213 of the bdi_tbl_53
	 * row whose bdi_attrib_1100 equals the id. With data {"a":"it's"} the literal becomes
	 * '{"a":"it''s"}'.
	 */
	public static void updatetable(Logger loggeralob, Logger jdbclogger, int task_id, int attemptNo, Integer bditableid,
			JSONObject data) throws Exception {
		// A null id is appended as the text null, and = null matches no row in SQL.
		String query = null;
		if (data != null) {
			// double single quotes so the JSON text stays inside the SQL string literal
			query = "Update bdi_tbl_53 set bdi_attrib_1213='"+ data.toString().replace("'", "''") + "'" + "where bdi_attrib_1100=" + bditableid;
		} 
		else 
		{
			query = "Update bdi_tbl_53 set bdi_attrib_1213= NULL where bdi_attrib_1100=" + bditableid;
		}
		try {
		int status = JsonToMapConveter.execUpdateSQL(jdbclogger, loggeralob, task_id, attemptNo, 0,
				"Updating the table 53 with the json data", query, null, 9150);

		// A status of -99 from execUpdateSQL is treated as a failed update.
		if (status == -99){
			throw new Exception("Could not update the table 53 with the attributes");
		}
		
		}
		catch(Exception e) {
			// Every failure, the -99 case included, is rethrown with one message, and the cause
			// goes only to standard error.
			e.printStackTrace();
			loggeralob.info("Could not update the table 53 with the attributes");
			jdbclogger.info("Could not update the table 53 with the attributes");
			System.out.println("Could not update the table 53 with the attributes");
			throw new Exception("Could not update the table 53 with the attributes");
			
		}

	}


	/**
	 * Runs the given COUNT query on the destination connection and writes the count into
	 * bdi_attrib_1113 of bdi_tbl_1161 for the table id.
	 */
	public static void updatenumberofrecords(String query, Connection dbConnection, Logger loggeralob,
			Logger jdbclogger, int task_id, int attemptNo, Integer bditableid) throws Exception {

			try {
					Statement stmt = dbConnection.createStatement();
					try {
							ResultSet rs = stmt.executeQuery(query);

						// Since we know there's only one row, we can directly access it

							rs.next();
							// The value is read by the alias counttotal set in makeajson's query,
							// so any other query passed in must use the same alias.
							int numberofrecords = rs.getInt("counttotal");
							String runquery = "Update bdi_tbl_1161 set bdi_attrib_1113="+ numberofrecords + " where bdi_attrib_1100="+ bditableid;
								try {
							    int status = JsonToMapConveter.execUpdateSQL(jdbclogger, loggeralob, task_id, attemptNo, 0,
										"Updating the table 53 with the json data", runquery, null, 9150);

							    if(status == -99)
							    {
							    	loggeralob.info("Could not update the number of records in the table");
									jdbclogger.info("Could not update the number of records in the table");
									System.out.println("Could not update the number of records in the table");
									throw new Exception("Could not update the number of records in the table");
							    }

								}catch(Exception e) {
									e.printStackTrace();
									loggeralob.info("Could not update the number of records in the table");
									jdbclogger.info("Could not update the number of records in the table");
									System.out.println("Could not update the number of records in the table");
									throw new Exception("Could not update the number of records in the table");

								}
								loggeralob.info("Sucessfully updated the number of records in table");
							// Closed only on this path; on a failure, closing the Statement in
							// finally releases it.
							rs.close();
					} finally {
			     		 if (stmt != null) stmt.close(); 
					}
				} catch (Exception e) {
					
					jdbclogger.info(Integer.toString(task_id) + "," + Integer.toString(attemptNo) + "," + Integer.toString(0)
					+ "," + "Could not query the database");
					StringWriter stackTrace = new StringWriter();
					e.printStackTrace(new PrintWriter(stackTrace));
					loggeralob.error(e.getMessage() + "\n" + stackTrace.toString());
					// Both a failed count query and a failed update end here as one SQLException
					// with a fixed message; the inner message is only in the logs.
					throw new SQLException("Could not query the database");
				}

			}
	


	/**
	 * With the flag set to 1, builds the name by joining the parts of the JSON array in
	 * dynamic_name_pattern in order; otherwise returns dbname from the decrypted credentials. A
	 * fixed text sales_ with delimiter null followed by a date format yyyyMM gives sales_ and then
	 * the current year and month as six digits.
	 */
	public static String parse_db_name(Logger loggeralob, Logger jdbclogger, Integer dynamic_dbname_flag,
			String dynamic_name_pattern, Object destdb_details) throws Exception {

		System.out.println("Parsing the database name incase dynamic database");
		String qName = "";
		if (dynamic_dbname_flag != null && dynamic_dbname_flag == 1) {
			System.out.println("inside dbname");
			try {
				JSONArray jsonarray = new JSONArray(dynamic_name_pattern);
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject obj1 = jsonarray.getJSONObject(i);
					String type = obj1.getString("type");
					String value = obj1.getString("value");
					// get throws if the delimiter key is absent. A JSON null and the text null
					// both give the string null here, which the checks below treat as no
					// delimiter.
					String delim = (obj1.get("delimiter") != "null") ? obj1.get("delimiter").toString() : "";
					System.out.println(type);
					System.out.println(value);
					System.out.println(delim);
					// Parts of any other type are skipped without error.
					if (type.equalsIgnoreCase("fixed text")) {
						if (delim.equalsIgnoreCase("null")) {
							qName = qName + value;
						} else {
							qName = qName + value + delim;
						}
					} else if (type.equalsIgnoreCase("date format")) {

						// SimpleDateFormat reads D as day of year and d as day of month, so
						// exactly "DD" is rewritten; a longer pattern such as yyyyMMDD is used as
						// given.
						if (value.equals("DD")) {
							value = "dd";
						}

						// An invalid pattern throws IllegalArgumentException, which the catch
						// below turns into a generic Exception. The date is the current time in
						// the JVM's default time zone.
						DateFormat df = new SimpleDateFormat(value);
						Date dateobj = new Date();

						System.out.println(df.format(dateobj));
						if (delim.equalsIgnoreCase("null")) {
							qName = qName + df.format(dateobj);
						} else {
							qName = qName + df.format(dateobj) + delim;
						}
					}
				}
				System.out.println("Databasename " + qName);

			} catch (Exception e) {
				System.out.println(e);
				e.printStackTrace();
				jdbclogger.info(" Could not parse the dynamic db name for connection" + e.getMessage()
						+ "0,53551,1");
				loggeralob.info(" Could not parse the dynamic db name for connection" + e.getMessage()
				+ "0,53551,1");
				throw new Exception("Could not parse the name for the dynamic db");

			}
		} else {
			// Used when the flag is null or not 1.
			JSONObject obj = new JSONObject(Decrypt.getDeciphered(destdb_details.toString()));
			qName = obj.getString("dbname");
		}
		System.out.println("The parsed database name is " + qName);
		return qName;

	}


	/**
	 * Reads bdi_attrib_516 of bdi_tbl_32 for the value fixed in the query. No rows, a null value
	 * or a blank value give null, which leaves the queue parameter out of the Hive URL; with
	 * several rows the first is used.
	 */
	public static String get_queue_name(Logger filelogger, Logger jdbclogger, int task_id, int attemptNo)
			throws JsonProcessingException {

		String queueName = null;
		List<Map<String, Object>> resultqueue = JsonToMapConveter.getQueryResult(jdbclogger, filelogger, task_id,
				attemptNo, 0, "Getting queue form the database",
				"Select bdi_attrib_516 from bdi_tbl_32 where bdi_attrib_511 = 9150", null, 9150);

		if (resultqueue.size() == 0) {
			System.out.println("Could not find the queue name for the service 9150.");
			filelogger.info("Could not find the queue name for the service 9150.");
			jdbclogger.info("Could not find the queue name for the service 9150.");

		} else if (resultqueue.size() == 1) {
			Object result = resultqueue.get(0).get("bdi_attrib_516");
			// Only blank values become null; the value is returned untrimmed, so " etl " is passed
			// on with its spaces.
			queueName = (result != null && !result.toString().trim().equalsIgnoreCase("")) ? result.toString() : null;
			System.out.println("The queue present to be used is " + queueName);
		} else if (resultqueue.size() > 1) {
			System.out.println("Found more than one queue name for the service 9150 using the first queue.");
			filelogger.info("Found more than one queue name for the service 9150 using the first queue.");
			jdbclogger.info("Found more than one queue name for the service 9150 using the first queue.");
			Object result = resultqueue.get(0).get("bdi_attrib_516");
			queueName = (result != null && !result.toString().trim().equalsIgnoreCase("")) ? result.toString() : null;
			System.out.println("The queue present to be used is " + queueName);

		}

		return queueName;
	}


	/**
	 * StrictHostKeyChecking is "yes", so the server's key must already be listed in
	 * ~/.ssh/known_hosts or connect throws. Setup and read failures are rethrown with the
	 * credentials-parsing message, and the cause appears only in filelogger. The session is
	 * disconnected on every path.
	 */
	public static ArrayList<String> readFileFromSFTP(Logger filelogger, Logger jdbclogger, int task_id, int attemptNo,
			int flowid, String filepath,String access_details) throws Exception {
		
		Session session = null;
		try {
			JSONObject obj = new JSONObject(Decrypt.getDeciphered(access_details));
			String user = obj.get("login").toString();
			String pass = obj.get("pwd").toString();
			String host = obj.get("host").toString();
			Properties config = new Properties();
			
			config.put("StrictHostKeyChecking", "yes");
			int port = obj.getInt("port");
			JSch jSch = new JSch();
			jSch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
			session = jSch.getSession(user, host, port);
			session.setPassword(pass);
			session.setConfig(config);
			session.connect();
			System.out.println("connection to sftp = " + session.isConnected());
		
		
		
			ChannelSftp channelSftp = (ChannelSftp) session.openChannel("sftp");
		
			channelSftp.connect();
			

// get the input stream
			
			InputStream stream = channelSftp.get(filepath);
			ArrayList<String> fileContent = new ArrayList<String>();
	        try {
	        	
	        	// InputStreamReader without a charset uses the platform default, unlike the UTF-8
	        	// reader of the S3 path.
	        	BufferedReader br = new BufferedReader(new InputStreamReader(stream));
	        	String line;
	        	int counter = 0;
	        	while((line = br.readLine()) !=null) {
	        		// The check runs before the add, so at most 25 lines are kept and any 26th
	        		// line is read and dropped.
	        		if (counter ==25)
	        			break;
	        		fileContent.add(line);
	        		counter=counter+1;
	        	}
	        // An empty file makes get(0) throw. The catch below handles it, and the method then
	        // throws.
	        System.out.println(fileContent.get(0));
	        // Closing the reader closes the SFTP stream before the channel and session are
	        // disconnected.
	        br.close();
	        channelSftp.disconnect();
	        session.disconnect();
	        return fileContent;
		    } catch (IOException io) {
	        // Read errors are printed to standard output only; control then reaches the
	        // disconnects and the throw below.
	        System.out.println("Exception occurred during reading file from SFTP server due to " + io.getMessage());
	    } catch (Exception e) {
	        System.out.println("Exception occurred during reading file from SFTP server due to " + e.getMessage());
	    }
		
		
		
		channelSftp.disconnect();
		session.disconnect();
		jdbclogger.info(task_id + "," + attemptNo + "," + flowid + "" + "," + "Find database type" + "," + ""
				+ "," + 1 + "," + 0 + "," + 0 + "");
		// The outer catch catches this exception, so the caller gets the credentials-parsing
		// message and this text appears only in filelogger.
		throw new Exception("Could not read the file " + filepath + " from the SFTP server");
		} catch (Exception e) {
			// session is still null when decryption, JSON parsing or getSession failed, so it is
			// checked before disconnecting.
			if (session != null) session.disconnect();
			StringWriter stackTrace = new StringWriter();
			e.printStackTrace(new PrintWriter(stackTrace));
			filelogger.error(e.getMessage() + "\n" + stackTrace.toString());
			jdbclogger.info(
					task_id + "," + attemptNo + "," + flowid + "" + "," + "Find query type" + "," + "Failed to parse Destination Database credentials Json"  + "," + 0
							+ "," + 53550 + "," + 1 + "");
			throw new Exception("Failed to parse Destination Database credentials Json.");
		}
	}

}
