package app.errors;

import java.io.PrintStream;
import java.io.PrintWriter;

public class ContextualException extends RuntimeException {
   /** {@code non-null;} contextual information */
   private StringBuffer context;
   public ContextualException( String msg) {
       this(msg, null);
   }
   public void printContext(PrintStream out) {
       out.println(getMessage());
       out.print(context);
   }
   @Override
   public void printStackTrace(PrintStream out) {
       super.printStackTrace(out);
       out.println(context);
   }
   public ContextualException(Throwable cause) {
       this(null, cause);
   }
   public ContextualException( String msg, Throwable cause) {
       super((msg != null) ? msg : ((cause != null) ? cause
               .getMessage() : null), cause);
       if (cause instanceof ContextualException) {
           String originalContext = ((ContextualException) cause).context.toString();
           context = new StringBuffer(originalContext.length() + 200);
           context.append(originalContext);
       } else {
           context = new StringBuffer(200);
       }
   }
   public void printContext(PrintWriter out) {
       out.println(getMessage());
       out.print(context);
   }
   @Override
   public void printStackTrace(PrintWriter out) {
       super.printStackTrace(out);
       out.println(context);
   }
   public static ContextualException withContext(
       Throwable ex, String context) {
       ContextualException ce;
       if (ex instanceof ContextualException) {
           ce = (ContextualException) ex;
       } else {
           ce = new ContextualException(ex);
       }
       ce.addContext(context);
       return ce;
   }
   public void addContext(String str) {
       if (str == null) {
           throw new NullPointerException("str == null");
       }
       context.append(str);
       if (! str.endsWith("\n")) {
           context.append('\n');
       }
   }
   public String getContext() {
       return context.toString();
   }
}
