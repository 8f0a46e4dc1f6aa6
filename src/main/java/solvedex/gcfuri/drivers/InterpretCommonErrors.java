/*
 * Extracts a readable error message from a server reply by trying several recognizers in turn.
 * apply walks SystemErrorTypes in declaration order, builds a fresh interpreter for each, and
 * returns the first non-null result, or null if none matches. The marker-based interpreters return
 * the text between a start and an end marker; the JSON one reports a false actionstatus.
 */
package solvedex.gcfuri.drivers;

import solvedex.JSONUtils;

import java.util.Map;
import java.util.function.UnaryOperator;

public class InterpretCommonErrors
        implements UnaryOperator<String> {

    @Override
    public String apply(String msg) {
        if (msg == null) {
            return null;
        }
        String interpreted = null;

        // Order matters: tomcat's start marker ends in <pre>, so insidepre comes last; placed
        // earlier it could return an earlier <pre> block on a Tomcat page rather than the one
        // after Root Cause.
        for (SystemErrorTypes set : SystemErrorTypes.values()) {
            interpreted = set.interpret(msg);
            if (interpreted != null) {
                return interpreted;
            }
        }
        return null;
    }

    abstract static class AbstractErrorInterpreter
            implements UnaryOperator<String> {

        private final String checkStart;
        private final String checkEnd;

        protected AbstractErrorInterpreter(String s, String e) {
            this.checkStart = s;
            this.checkEnd = e;
        }

        @Override
        public final String apply(String msg) {
            // msg must not be null; the outer apply checks this before any interpreter runs.
            int pos1 = msg.indexOf(checkStart);
            if (pos1 == -1) {
                return null;
            }
            // The end marker is searched only after the start marker; for example with <pre> and
            // </pre>, x<pre>boom</pre> yields boom, and an unclosed <pre> yields null.
            int pos2 = msg.indexOf(checkEnd, pos1 + checkStart.length());
            if (pos2 > -1) {
                return msg.substring(
                        pos1 + checkStart.length(), pos2);
            }
            return null;
        }
    }

    static class InterpretTomcat
            extends AbstractErrorInterpreter {

        public InterpretTomcat() {
            super("<b>Root Cause</b></p><pre>",
                    "</pre>");
        }
    }

    static class InterpretInsidePre
            extends AbstractErrorInterpreter {

        public InterpretInsidePre() {
            super("<pre>", "</pre>");
        }
    }

    static class InterpretTrafficServer
            extends AbstractErrorInterpreter {

        public InterpretTrafficServer() {
            super("<input type=\"hidden\" name=\"_stacktrace\" value=\"", "\"");
        }
    }

    static class InterpretActionStatusJSON
            implements UnaryOperator<String> {

        @Override
        public String apply(String msg) {

            try {
                Map m = JSONUtils.stringToJSONObj(msg);

                /* e.g. {"actionstatus": true, "result": "draft.survey.save",
                 * "text": "The draft survey has been successfully saved."}
                 */
                Boolean actionstatus = (Boolean) m.get("actionstatus");
                String result = (String) m.get("result");
                String text = (String) m.get("text");
                // A true actionstatus means no error; false gives result and text joined by a
                // space, so result a and text b give "a b", and a missing result or text appears
                // as null.
                if (actionstatus) {
                    return null;
                } else {
                    return result + " " + text;
                }
            } catch (Exception e) {
                // Unparseable text, a value of the wrong type or a missing actionstatus, whose
                // unboxing throws, all end here as null, letting the next recognizer try.
                return null;
            }
        }
    }

    enum SystemErrorTypes {

        tomcat {
            @Override
            public UnaryOperator<String> newErrorInterpreter() {
                return new InterpretTomcat();
            }
        },

        trafficserver {
            @Override
            public UnaryOperator<String> newErrorInterpreter() {
                return new InterpretTrafficServer();
            }
        },
        actionstatusjson {
            @Override
            public UnaryOperator<String> newErrorInterpreter() {
                return new InterpretActionStatusJSON();
            }
        },
        insidepre {
            @Override
            public UnaryOperator<String> newErrorInterpreter() {
                return new InterpretInsidePre();
            }
        };

        abstract public UnaryOperator<String> newErrorInterpreter();

        public String interpret(String msg) {
            // A new interpreter is built on every call; none keeps state between messages.
            return newErrorInterpreter().apply(msg);
        }

    }

}
