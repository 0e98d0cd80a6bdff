/*
 * Stand-in for the LMS server: progress. Reads the JSON reports that the app posts to
 * ClientProgressReport (Gson lists of branch, quiz, category-level and start/end reports) and sums
 * up a user's kept reports into the XML that the app reads into reports/pojos/SyncResult:
 * <LastSync>, <Category id level/>, <Unit id num_activities><Branch grade id practiced_sentences/>
 * <Quiz correct_answers total_questions/></Unit>. Each branch and quiz keeps its best result, each
 * category its highest level. Plain JDK only (a small JSON reader is below).
 */
package lms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Progress {
    private static final class Unit {
        int activities;
        final Map<Long, double[]> branches = new TreeMap<>(); // id -> {grade, practiced sentences}
        double[] quiz; // {correct answers, questions}
    }

    /**
     * Adds the sums of the reports received after {@code since} (ms, server clock), for one unit
     * only when {@code unitId} is given, to the answer.
     */
    static void addSyncResult(LmsServer.Answer answer, List<Map<String, String>> reports, long since, Long unitId) {
        Map<Long, Unit> units = new TreeMap<>();
        Map<String, Long> levels = new TreeMap<>();
        for (Map<String, String> report : reports) {
            if (Long.parseLong(report.get("time")) <= since)
                continue;
            for (Map<String, Object> item : items(parse(report.get(LmsState.TEXT)))) {
                if (item.get("unit_id") != null) {
                    long id = number(item, "unit_id").longValue();
                    if (unitId != null && unitId != id)
                        continue;
                    Unit unit = units.computeIfAbsent(id, k -> new Unit());
                    unit.activities++;
                    if (item.get("branch_id") != null) {
                        double[] best = unit.branches.get(number(item, "branch_id").longValue());
                        double grade = number(item, "branch_grade").doubleValue();
                        if (best == null || grade > best[0])
                            unit.branches.put(number(item, "branch_id").longValue(),
                                    new double[] {grade, number(item, "practiced_sentences").doubleValue()});
                    }
                    if (item.get("correct_answers") != null) {
                        double correct = number(item, "correct_answers").doubleValue();
                        if (unit.quiz == null || correct > unit.quiz[0])
                            unit.quiz = new double[] {correct, number(item, "questions_answered").doubleValue()};
                    }
                } else if (item.get("category_id") != null && item.get("new_level") != null && unitId == null) {
                    Object category = item.get("category_id");
                    levels.merge(category instanceof Number ? String.valueOf(((Number) category).longValue()) : category.toString(),
                            number(item, "new_level").longValue(), Math::max);
                }
            }
        }
        answer.add("LastSync", System.currentTimeMillis());
        for (Map.Entry<String, Long> level : levels.entrySet())
            answer.add("Category", null).attr("id", level.getKey()).attr("level", level.getValue());
        for (Map.Entry<Long, Unit> entry : units.entrySet()) {
            Unit unit = entry.getValue();
            if (unit.branches.isEmpty() && unit.quiz == null)
                continue; // only start/end reports: no result to give back
            LmsServer.Answer.Item node = answer.add("Unit", null).attr("id", entry.getKey())
                    .attr("num_activities", unit.activities);
            for (Map.Entry<Long, double[]> branch : unit.branches.entrySet())
                node.child("Branch").attr("grade", branch.getValue()[0]).attr("id", branch.getKey())
                        .attr("practiced_sentences", (long) branch.getValue()[1]);
            if (unit.quiz != null)
                node.child("Quiz").attr("correct_answers", (long) unit.quiz[0])
                        .attr("total_questions", (long) unit.quiz[1]);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Object json) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object item : json instanceof List ? (List<Object>) json : List.of(json))
            if (item instanceof Map)
                items.add((Map<String, Object>) item);
        return items;
    }

    private static Number number(Map<String, Object> item, String field) {
        Object value = item.get(field);
        return value instanceof Number ? (Number) value : value == null ? 0 : Double.valueOf(value.toString());
    }

    /** Reads JSON text into maps, lists, strings, doubles, booleans and nulls. */
    static Object parse(String text) {
        int[] at = {0};
        Object value = value(text, at);
        skip(text, at);
        if (at[0] != text.length())
            throw new IllegalArgumentException("JSON: text after the value at " + at[0]);
        return value;
    }

    private static Object value(String s, int[] at) {
        skip(s, at);
        if (at[0] >= s.length())
            throw new IllegalArgumentException("JSON: unexpected end");
        char c = s.charAt(at[0]);
        if (c == '{' || c == '[') {
            boolean object = c == '{';
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == (object ? '}' : ']')) {
                at[0]++;
                return object ? map : list;
            }
            while (true) {
                if (object) {
                    Object key = value(s, at);
                    expect(s, at, ':');
                    map.put(String.valueOf(key), value(s, at));
                } else {
                    list.add(value(s, at));
                }
                skip(s, at);
                char next = s.charAt(at[0]++);
                if (next == (object ? '}' : ']'))
                    return object ? map : list;
                if (next != ',')
                    throw new IllegalArgumentException("JSON: ',' expected at " + (at[0] - 1));
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
                char ch = s.charAt(at[0]);
                if (ch == '\\') {
                    ch = s.charAt(++at[0]);
                    if (ch == 'u') {
                        ch = (char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16);
                        at[0] += 4;
                    } else {
                        ch = "\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(ch));
                    }
                }
                sb.append(ch);
            }
            at[0]++;
            return sb.toString();
        }
        for (String word : new String[] {"true", "false", "null"})
            if (s.startsWith(word, at[0])) {
                at[0] += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        int start = at[0];
        while (at[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(at[0])) >= 0)
            at[0]++;
        return Double.valueOf(s.substring(start, at[0]));
    }

    private static void skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0])))
            at[0]++;
    }

    private static void expect(String s, int[] at, char c) {
        skip(s, at);
        if (at[0] >= s.length() || s.charAt(at[0]++) != c)
            throw new IllegalArgumentException("JSON: '" + c + "' expected at " + (at[0] - 1));
    }
}
