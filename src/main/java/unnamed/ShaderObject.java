/*
 * Compiles shader source into an OpenGL shader object and wraps the resulting id, handing deletion
 * back to the owning renderer when the wrapper is finalized.
 */
package unnamed;

import prinevio.OpenGL;

public class ShaderObject {

   int handle;
   static int shaderTypeFragment = 35632;
   static int shaderTypeVertex = 35633;
   OpenGlRenderer context;
   /**
    * Shared scratch buffer for glGetShaderiv: index 0 receives the compile status and index 1 the
    * info-log length.
    */
   static int[] status = new int[2];

   ShaderObject(OpenGlRenderer context_, int handle_, int shaderType) {
      this.context = context_;
      this.handle = handle_;
   }

   /**
    * The id is queued on the renderer instead of glDeleteShader being called here.
    */
   @Override
   public final void finalize() throws Throwable {
      this.context.queueShaderDelete(this.handle);
      super.finalize();
   }

   final static ShaderObject compileShader(OpenGlRenderer context_, int shaderType, String shaderText) {
      int shaderId = OpenGL.glCreateShader(shaderType);
      OpenGL.glShaderSource(shaderId, shaderText);
      OpenGL.glCompileShader(shaderId);
      // 35713 is GL_COMPILE_STATUS
      OpenGL.glGetShaderiv(shaderId, 35713, status, 0);
      // A failed compile deletes the shader and returns null, so callers must check the result.
      if(status[0] == 0) {
         // 35716 is GL_INFO_LOG_LENGTH
         OpenGL.glGetShaderiv(shaderId, 35716, status, 1);
         if(status[1] > 1) {
            byte[] buff = new byte[status[1]];
            OpenGL.glGetShaderInfoLog(shaderId, status[1], status, 1, buff, 0);
         }

         if(status[0] == 0) {
            OpenGL.glDeleteShader(shaderId);
            return null;
         }
      }

      return new ShaderObject(context_, shaderId, shaderType);
   }
}
