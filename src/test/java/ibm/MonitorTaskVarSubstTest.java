/*
 * Checks the ${NAME} substitution of MonitorTaskVarSubst against fixed metadata: whole values,
 * token selection by position or range, custom separators, escaped markers, nested references and
 * rejected ranges. Each test passes a template through Sub, which builds a new substituter from
 * the same five entries and returns the substituted text.
 */
package ibm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ibm.wmqfte.monitor.MonitorUserException;

import java.util.HashMap;

import org.junit.Test;

public class MonitorTaskVarSubstTest {

   /**
    * Builds a new map on each call, so no test depends on another's state.
    */
   private static String Sub(String original) throws Exception
   {
      HashMap<String, String> metaData = new HashMap<String, String>();
      metaData.put("PATH", "a/b/c/d/e");
      metaData.put("NAME", "x.y.z");
      // OUTER holds a reference to INNER, so its text needs a second pass, and LOOP refers to
      // itself, so it never fully resolves.
      metaData.put("OUTER", "${INNER}/out");
      metaData.put("INNER", "in");
      metaData.put("LOOP", "<${LOOP}>");
      return MonitorTaskVarSubst.createVarSubSt(metaData).substitution(original);
   }

   @Test
   public void tokensRangesAndSeparators() throws Exception
   {
      assertEquals("pre a/b/c/d/e post", Sub("pre ${PATH} post"));
      // Tokens count from 1 on the default "/" separator, so token 2 of a/b/c/d/e is b; the
      // lower-case name still matches the PATH key.
      assertEquals("b", Sub("${path{token=2}}"));
      // Negative positions count from the end: -1 is e, so -2 is d.
      assertEquals("d", Sub("${PATH{token=-2}}"));
      assertEquals("b/c/d", Sub("${PATH{token=2,4}}"));
      // A range given from -1 to -3 still comes out in original order, c/d/e, with both ends
      // included.
      assertEquals("c/d/e", Sub("${PATH{token=-1,-3}}"));
      assertEquals("y.z", Sub("${NAME{token=2,3}{separator=.}}"));
      // The modifiers may come in either order; on "." token 1 of x.y.z is x.
      assertEquals("x", Sub("${NAME{separator=.}{token=1}}"));
   }

   @Test
   public void escapesAndPasses() throws Exception
   {
      // The "$${" form stays as written while the following reference still resolves.
      assertEquals("$${PATH} b", Sub("$${PATH} ${PATH{token=2}}"));
      // OUTER first yields ${INNER}/out, which a later pass turns into in/out.
      assertEquals("in/out", Sub("${OUTER}"));
      // three passes at most
      assertEquals("<<<${LOOP}>>>", Sub("${LOOP}"));
   }

   @Test
   public void unknownNameAndInvalidRangeThrow()
   {
      assertThrows(MonitorUserException.class, () -> Sub("${MISSING}"));
      // Each of these templates must be rejected: a descending range, position 0, a positive start
      // with a negative end, and position 6 when PATH has five tokens.
      assertThrows(MonitorUserException.class, () -> Sub("${PATH{token=3,1}}"));
      assertThrows(MonitorUserException.class, () -> Sub("${PATH{token=0}}"));
      assertThrows(MonitorUserException.class, () -> Sub("${PATH{token=1,-1}}"));
      assertThrows(MonitorUserException.class, () -> Sub("${PATH{token=6}}"));
   }
}
