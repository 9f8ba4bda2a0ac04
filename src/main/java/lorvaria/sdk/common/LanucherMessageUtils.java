/*
 * Counts app launches with a marker file in the OBB directory, named with a prefix followed by the
 * count. The first call creates gamedoglauncher1 and returns 1. Each later call finds the file,
 * renames it with the number raised by one, and returns that number; for example, gamedoglauncher1
 * becomes gamedoglauncher2 and the call returns 2. A null context returns -1.
 */
package lorvaria.sdk.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class LanucherMessageUtils {
  public static int getLauncherNumber(Context mContext) throws IOException {
      int number=1;
      if(mContext!=null) {
          File obbPath = mContext.getObbDir();
          File dataPath = new File(obbPath, "gamedoglauncher1");
          //启动的时候先查询OBB目录下是否有这个文件，根据这个文件名字算出启动次数
          File fc=null;
          File[] files=obbPath.listFiles();
          for(File f:files==null?new File[0]:files)
          {
              if (f.getName().contains("gamedoglauncher")) {
                  fc=f;
                  break;
              }
          }
          if(fc==null){
              //第一次启动，创建默认文件
              dataPath.createNewFile();
              return number;
          }
          String numberStr=fc.getName().split("gamedoglauncher")[1];
          int n=Integer.valueOf(numberStr);
          File df=new File(obbPath.getAbsolutePath()+"/gamedoglauncher"+(n+1));
          fc.renameTo(df);
          return n+1;
      }
      return -1;
  }
}
