#!/bin/bash
# Called by exec-maven-plugin.
#   main <target> <framework-res.apk> : aapt-compile app + AAR resources, generate R.java,
#                                       extract AAR classes.jar (+libs/*.jar) into target/classes
#   test <target>                     : extract test-scope AAR classes.jar into target/test-classes
set -euo pipefail
mode=$1; target=$2
base=$(cd "$target/.." && pwd)
unpack_aars() { # $1 = dir with *.aar (from dependency:copy-dependencies) -> $1/<name>/
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    rm -rf "${a%.aar}"; mkdir -p "${a%.aar}"; unzip -q -o "$a" -d "${a%.aar}"
  done
}
extract_classes() { # $1 = dir with unpacked aars, $2 = output classes dir
  mkdir -p "$2"
  for d in "$1"/*/; do
    [ -d "$d" ] || continue
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF'
    done
  done
  return 0
}
if [ "$mode" = test ]; then
  # copy-dependencies' excludeScope cannot drop compile/runtime AARs here, so drop those already in main
  for a in "$target"/aars/test/*.aar; do [ -f "$target/aars/main/${a##*/}" ] && rm -f "$a"; done
  [ -d "$target/aars/test" ] && unpack_aars "$target/aars/test" && extract_classes "$target/aars/test" "$target/test-classes"
  exit 0
fi
framework=$3
aars="$target/aars/main"
unpack_aars "$aars"
extract_classes "$aars" "$target/classes"
res_args=(); pkgs=()
for d in "$aars"/*/; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  ${extra:+--extra-packages "$extra"} \
  -I "$framework" \
  -J "$gen" -F "$target/resources.ap_"
cfg="$target/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.melmenia.primarypremium
PROPS
echo "android-res: ${#res_args[@]} res args / 2, ${#pkgs[@]} extra packages, R.java files: $(find "$gen" -name R.java | wc -l)"
