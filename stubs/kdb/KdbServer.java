// Stand-in for a kdb+ server: answers only the q forms this project sends (select, take, function definition and call,
// hsym 0: to save text), computed from the tables it loads from *.csv files. The IPC work is com.kx.c's own.
package kdb;

import com.kx.c;
import java.io.File;
import java.lang.reflect.Array;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class KdbServer {

	static final String TYPES = "sfjdtzcC";
	static final Class<?>[] CLASSES = { String.class, double.class, long.class, LocalDate.class, LocalTime.class, LocalDateTime.class, char.class, Object.class };

	static final Pattern DEFINE = Pattern.compile("(\\w+)\\s*:\\s*\\{\\s*\\[([^\\]]*)\\](.*)\\}", Pattern.DOTALL);
	static final Pattern SAVE = Pattern.compile("hsym\\s*\\[\\s*`([^\\]\\s]+)\\s*\\]\\s*0:\\s*\"(.)\"\\s*0:(.+)", Pattern.DOTALL);
	static final Pattern TAKE = Pattern.compile("(\\d+)\\s*#(.+)", Pattern.DOTALL);
	static final Pattern SELECT = Pattern.compile("select\\s+from\\s+(\\w+)(?:\\s+where\\s+(\\w+)\\s*=\\s*`(\\S*))?");
	static final Pattern CALL = Pattern.compile("(\\w+)\\s*\\[(.*)\\]", Pattern.DOTALL);

	// a table is its header row of name:type cells, then its rows of text cells
	final Map<String, List<String[]>> tables = new ConcurrentHashMap<>();
	final Map<String, String[]> functions = new ConcurrentHashMap<>(); // name -> parameters..., body

	public static void main(String[] args) throws Exception {
		KdbServer server = new KdbServer();
		File[] files = new File(args.length > 1 ? args[1] : "stubs/data").listFiles((dir, name) -> name.endsWith(".csv"));
		for (File file : files) {
			List<String[]> table = new ArrayList<>();
			for (String line : Files.readAllLines(file.toPath())) {
				table.add(line.split(",", -1));
			}
			server.tables.put(file.getName().replace(".csv", ""), table);
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
		try (ServerSocket socket = new ServerSocket(port)) {
			System.out.println("kdb+ stand-in listening on port " + port + ", tables:=" + server.tables.keySet());
			for (;;) {
				try {
					c connection = new c(socket);
					new Thread(() -> server.serve(connection)).start();
				} catch (Exception e) {
					System.out.println("Handshake failed: " + e);
				}
			}
		}
	}

	void serve(c connection) {
		try {
			for (;;) {
				Object query = connection.k();
				try {
					Object result = eval(new String((char[]) query));
					connection.kr(result instanceof List ? flip((List<String[]>) result) : result);
				} catch (Exception e) {
					connection.ke(String.valueOf(e.getMessage()));
				}
			}
		} catch (Exception e) {
			try {
				connection.close();
			} catch (Exception ignored) {
			}
		}
	}

	Object eval(String q) throws Exception {
		q = q.trim();
		Matcher m;
		if (q.startsWith("(") && close(q, 0) == q.length() - 1) {
			return eval(q.substring(1, q.length() - 1));
		} else if ((m = DEFINE.matcher(q)).matches()) {
			List<String> function = new ArrayList<>(split(m.group(2)));
			function.add(m.group(3));
			functions.put(m.group(1), function.toArray(new String[0]));
			return q.substring(q.indexOf('{')).toCharArray();
		} else if ((m = SAVE.matcher(q)).matches()) {
			List<String[]> table = table(eval(m.group(3)));
			String delimiter = m.group(2);
			List<String> lines = new ArrayList<>();
			lines.add(String.join(delimiter, names(table)));
			for (String[] row : table.subList(1, table.size())) {
				lines.add(String.join(delimiter, row));
			}
			Path path = Paths.get(m.group(1));
			if (path.getParent() != null) {
				Files.createDirectories(path.getParent());
			}
			Files.write(path, lines);
			return ":" + m.group(1);
		} else if ((m = TAKE.matcher(q)).matches()) {
			List<String[]> table = table(eval(m.group(2)));
			List<String[]> result = new ArrayList<>();
			result.add(table.get(0));
			for (int i = 0; i < Integer.parseInt(m.group(1)); i++) {
				result.add(table.get(1 + i % (table.size() - 1)));
			}
			return result;
		} else if ((m = SELECT.matcher(q)).matches()) {
			List<String[]> table = tables.get(m.group(1));
			if (table == null) {
				throw new Exception(m.group(1));
			}
			if (m.group(2) == null) {
				return table;
			}
			int column = names(table).indexOf(m.group(2));
			if (column < 0) {
				throw new Exception(m.group(2));
			}
			List<String[]> result = new ArrayList<>();
			result.add(table.get(0));
			for (String[] row : table.subList(1, table.size())) {
				// A where clause is limited to one column equal to one symbol, matched against the
				// cell's text, where q accepts any boolean expression.
				if (row[column].equals(m.group(3))) {
					result.add(row);
				}
			}
			return result;
		} else if ((m = CALL.matcher(q)).matches()) {
			String[] function = functions.get(m.group(1));
			if (function == null) {
				throw new Exception(m.group(1));
			}
			List<String> parameters = Arrays.asList(function).subList(0, function.length - 1);
			List<String> arguments = split(m.group(2));
			if (arguments.size() != parameters.size()) {
				throw new Exception("rank");
			}
			// Parameters are replaced by the argument text wherever they stand as whole words and
			// the body is parsed again, whereas q evaluates each argument once and binds its
			// value.
			Matcher word = Pattern.compile("\\b(" + String.join("|", parameters) + ")\\b").matcher(function[function.length - 1]);
			StringBuffer body = new StringBuffer();
			while (word.find()) {
				word.appendReplacement(body, Matcher.quoteReplacement(arguments.get(parameters.indexOf(word.group(1)))));
			}
			return eval(word.appendTail(body).toString());
		}
		// Any other q text fails here and serve sends the query itself back as the error message,
		// where kdb+ would evaluate it.
		throw new Exception(q);
	}

	static List<String[]> table(Object value) throws Exception {
		if (!(value instanceof List)) {
			throw new Exception("type");
		}
		return (List<String[]>) value;
	}

	static List<String> names(List<String[]> table) {
		return Arrays.stream(table.get(0)).map(cell -> cell.substring(0, cell.lastIndexOf(':'))).collect(Collectors.toList());
	}

	static c.Flip flip(List<String[]> table) {
		Object[] columns = new Object[table.get(0).length];
		for (int j = 0; j < columns.length; j++) {
			String header = table.get(0)[j];
			char type = header.charAt(header.length() - 1);
			columns[j] = Array.newInstance(CLASSES[TYPES.indexOf(type)], table.size() - 1);
			for (int i = 1; i < table.size(); i++) {
				Array.set(columns[j], i - 1, cell(type, table.get(i)[j]));
			}
		}
		return new c.Flip(names(table).toArray(new String[0]), columns);
	}

	static Object cell(char type, String text) {
		switch (type) {
		case 'f':
			return Double.valueOf(text);
		case 'j':
			return Long.valueOf(text);
		case 'd':
			return LocalDate.parse(text);
		case 't':
			return LocalTime.parse(text);
		case 'z':
			return LocalDateTime.parse(text);
		case 'c':
			return text.charAt(0);
		case 'C':
			return text.toCharArray();
		default:
			return text;
		}
	}

	// splits at the semicolons outside brackets and quotes
	static List<String> split(String text) {
		List<String> parts = new ArrayList<>();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if ("([{\"".indexOf(ch) >= 0) {
				i = close(text, i);
			} else if (ch == ';') {
				parts.add(text.substring(start, i).trim());
				start = i + 1;
			}
		}
		parts.add(text.substring(start).trim());
		return parts;
	}

	// index of the bracket or quote that closes the one at open
	static int close(String text, int open) {
		int depth = 0;
		boolean quoted = false;
		for (int i = open; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '"') {
				quoted = !quoted;
			} else if (!quoted && "([{".indexOf(ch) >= 0) {
				depth++;
			} else if (!quoted && ")]}".indexOf(ch) >= 0) {
				depth--;
			}
			if (!quoted && depth == 0) {
				return i;
			}
		}
		return text.length();
	}
}
