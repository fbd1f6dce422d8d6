/*
 * Static helpers that rewrite strings and ids by swapping StringTable entries at fixed indices or
 * remapping one id; none of the methods read or write static state.
 */
package unnamed;

public class TextFixer {
 public static int lastIndex = -1;
 /**
  * The argument is ignored, and the same entry is returned every time.
  */
 public static final String getLabel(String text) {
  return StringTable.instance.getString(642);
 }
 public static final String stripMarkers(String in) {
  // Containment is tested on the lowercased text, while the three replacements act on the
  // original, case-sensitive text.
  if(in.toLowerCase().contains(StringTable.instance.getString(11884)))
   in = in.replace(StringTable.instance.getString(11884),StringTable.instance.getString(772)).replace(StringTable.instance.getString(11894),StringTable.instance.getString(772)).replace(StringTable.instance.getString(11904),StringTable.instance.getString(772));
  return in;
 }
 public static final String fixName(String path) {
  // A path containing entry 18673 is replaced whole, not only the matching part.
  if(path.contains(StringTable.instance.getString(18673)))
   return StringTable.instance.getString(18691);
  return path;
 }
 public static final String rewriteTag(ObjectDefinition5 definition,int tagId,String tag) {
  // tagId packs two 16-bit halves, e.g. 907 << 16 | 52 = 59441204 gives upperTag 907 and lowerTag
  // 52. A negative tagId yields a negative upperTag, which matches none of the cases.
  int upperTag = tagId >> 16;
  int lowerTag = tagId & '\uffff';
  // The four 907 ranges are handled identically. The result is built from definition.text, not
  // tag, swapping one string for the other depending on which one tag contains. The 11412 check
  // wins when both are present, and null means neither was found. definition must be non-null
  // here.
  if(upperTag == 907&&(lowerTag == 52||lowerTag == 53||lowerTag == 54)) {
   if(tag.contains(StringTable.instance.getString(11412)))
    return definition.text.replace(StringTable.instance.getString(11435),StringTable.instance.getString(11412));
   else if(tag.contains(StringTable.instance.getString(11435)))
    return definition.text.replace(StringTable.instance.getString(11412),StringTable.instance.getString(11435));
   else return null;
  }
  if(upperTag == 907&&(lowerTag == 14||lowerTag == 15||lowerTag == 16)) {
   if(tag.contains(StringTable.instance.getString(11412)))
    return definition.text.replace(StringTable.instance.getString(11435),StringTable.instance.getString(11412));
   else if(tag.contains(StringTable.instance.getString(11435)))
    return definition.text.replace(StringTable.instance.getString(11412),StringTable.instance.getString(11435));
   else return null;
  }
  if(upperTag == 907&&(lowerTag == 26||lowerTag == 27||lowerTag == 28)) {
   if(tag.contains(StringTable.instance.getString(11412)))
    return definition.text.replace(StringTable.instance.getString(11435),StringTable.instance.getString(11412));
   else if(tag.contains(StringTable.instance.getString(11435)))
    return definition.text.replace(StringTable.instance.getString(11412),StringTable.instance.getString(11435));
   else return null;
  }
  if(upperTag == 907&&(lowerTag == 38||lowerTag == 39||lowerTag == 40)) {
   if(tag.contains(StringTable.instance.getString(11412)))
    return definition.text.replace(StringTable.instance.getString(11435),StringTable.instance.getString(11412));
   else if(tag.contains(StringTable.instance.getString(11435)))
    return definition.text.replace(StringTable.instance.getString(11412),StringTable.instance.getString(11435));
   else return null;
  }
  // Reached for every id outside the 907 ranges. Tags under 596 with this prefix are replaced
  // whole, and anything else comes back unchanged.
  if(upperTag == 596&&tag.startsWith(StringTable.instance.getString(11458)))
   return StringTable.instance.getString(11516);
  return tag;
 }
 public static final int mapGroupId(int id) {
  // Only 3088 is remapped; every other id passes through.
  if(id == 3088)
   return 5339;
  return id;
 }
 public static final String identity(String str) {
  // Returns the same reference, so a null argument gives null.
  return str;
 }
}
