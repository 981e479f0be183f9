/*
 * Stand-in for the RDSAWrapper library and the data access server (DAS) it talks to.
 *
 * It implements the native methods of com.ralvaria.rdsa that the driver's jobs call, and hands the
 * SQL work to SQLite. The DAS answers on this machine only, on the default protocol and port
 * pairs; sign-in is a plain stand-in: a trusted connection is the user running the process, a
 * user/password must be one of the pairs in RDSA_STUB_USERS ("CORP\bob:secret,alice:pw"). A data
 * source is a folder whose *.db files are its catalogs; see stubs/README.md.
 */
#define _GNU_SOURCE
#include <ctype.h>
#include <dirent.h>
#include <jni.h>
#include <math.h>
#include <pwd.h>
#include <sqlite3.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <unistd.h>

#define STUB_VERSION_MAJOR 1
#define STUB_VERSION_MINOR 0

/* ------------------------------------------------------------------ handles */

typedef struct {
	char user[256];             /* who signed in */
} channel;

/* A data source. The struct stays allocated after Destroy, with db NULL, so the commands made on
 * it fail cleanly instead of reading freed memory. */
typedef struct {
	sqlite3 *db;                /* main is the current catalog, the others are attached */
	char *folder;
	char **cats;                /* catalog names, sorted */
	int ncats, initial, cur;
} connection;

/* A command; its readers keep it alive, since the progress handler of their steps reads it. */
typedef struct {
	connection *con;
	char *text;
	volatile int cancel;
	int timeout;                /* seconds, 0 or less: none */
	double deadline;
	int refs;
} command;

typedef struct {
	sqlite3_stmt *stmt;
	command *cmd;               /* NULL for the rowsets of the metadata calls */
	int ncols, *types;
	int rc;                     /* SQLITE_ROW while a row waits to be read */
} reader;

/* ------------------------------------------------------------------ helpers */

static void throw_rdsa(JNIEnv *env, const char *fmt, ...)
{
	char msg[1024];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(msg, sizeof msg, fmt, ap);
	va_end(ap);
	if (!(*env)->ExceptionCheck(env))
		(*env)->ThrowNew(env, (*env)->FindClass(env, "com/ralvaria/rdsa/RdsaException"), msg);
}

/* A Java string as a new UTF-8 string, NULL for null */
static char *utf(JNIEnv *env, jstring s)
{
	if (!s)
		return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

typedef struct {
	char *s;
	size_t n, cap;
} sbuf;

static void put(sbuf *b, const char *s, size_t n)
{
	if (b->n + n + 1 > b->cap) {
		b->cap = (b->n + n + 1) * 2;
		b->s = realloc(b->s, b->cap);
	}
	memcpy(b->s + b->n, s, n);
	b->n += n;
	b->s[b->n] = 0;
}

static void put_quoted(sbuf *b, const char *name)
{
	put(b, "\"", 1);
	for (; *name; name++)
		put(b, *name == '"' ? "\"\"" : name, *name == '"' ? 2 : 1);
	put(b, "\"", 1);
}

static double now(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec + t.tv_nsec / 1e9;
}

/* RDSA type code of a declared SQL type; 0 when there is none */
static int rdsa_type(const char *decl)
{
	char u[64] = "";
	int i;
	for (i = 0; decl && decl[i] && i < 63; i++)
		u[i] = (char)toupper((unsigned char)decl[i]);
	u[i] = 0;
	if (!*u)
		return 0;
	if (strstr(u, "BIGINT"))
		return 4;
	if (strstr(u, "INT"))
		return 3;
	if (strstr(u, "REAL") || strstr(u, "FLOA") || strstr(u, "DOUB"))
		return 10;
	if (strstr(u, "BOOL"))
		return 11;
	if (strstr(u, "DATE") || strstr(u, "TIMESTAMP"))
		return 14;
	if (strstr(u, "TIME"))
		return 18;
	if (u[0] == 'N' && (strstr(u, "CHAR") || strstr(u, "TEXT")))
		return 13;
	return 12;
}

static void rdsa_type_sql(sqlite3_context *ctx, int argc, sqlite3_value **argv)
{
	int t = rdsa_type((const char *)sqlite3_value_text(argv[0]));
	sqlite3_result_int(ctx, t ? t : 12);
}

/* ------------------------------------------------------------------ NativeRDSA */

JNIEXPORT jintArray JNICALL Java_com_ralvaria_rdsa_NativeRDSA_GetCompilerVersion(JNIEnv *env, jclass cls)
{
	jint v[2] = { STUB_VERSION_MAJOR, STUB_VERSION_MINOR };
	jintArray a = (*env)->NewIntArray(env, 2);
	(*env)->SetIntArrayRegion(env, a, 0, 2, v);
	return a;
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_NativeRDSA_Load(JNIEnv *env, jclass cls)
{
	sqlite3_initialize();
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_NativeRDSA_UnLoad(JNIEnv *env, jclass cls)
{
}

/* ------------------------------------------------------------------ RDSAChannel: the DAS */

static int is_this_machine(const char *node)
{
	char host[256] = "";
	gethostname(host, sizeof host - 1);
	return !strcasecmp(node, "localhost") || !strcmp(node, "127.0.0.1") || !strcmp(node, "::1")
			|| !strcmp(node, "[::1]") || !strcasecmp(node, host);
}

/* One of the user:password pairs of RDSA_STUB_USERS */
static int known_user(const char *user, const char *pwd)
{
	const char *users = getenv("RDSA_STUB_USERS");
	char *list = strdup(users ? users : ""), *save = NULL, *pair;
	int ok = 0;
	for (pair = strtok_r(list, ",", &save); pair && !ok; pair = strtok_r(NULL, ",", &save)) {
		char *colon = strchr(pair, ':');
		if (colon) {
			*colon = 0;
			ok = !strcmp(pair, user) && !strcmp(colon + 1, pwd);
		}
	}
	free(list);
	return ok;
}

JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_RDSAChannel_ConnectDAS(JNIEnv *env, jclass cls, jstring jurl,
		jstring juser, jstring jpwd, jboolean trusted, jstring jprotocol, jboolean stateless, jstring cert)
{
	char *url = utf(env, jurl), *user = utf(env, juser), *pwd = utf(env, jpwd);
	char node[256] = "";
	int port = 0, served = 0;
	channel *ch = NULL;
	/* scheme://node:port/path, the node up to the last colon before the path */
	const char *start = strstr(url, "://"), *path, *colon = NULL, *p;
	if (start) {
		start += 3;
		path = strchr(start, '/');
		if (!path)
			path = start + strlen(start);
		for (p = start; p < path; p++)
			if (*p == ':')
				colon = p;
		if (colon && colon - start < (int)sizeof node) {
			memcpy(node, start, colon - start);
			port = atoi(colon + 1);
		}
		served = (!strncmp(url, "net.tcp://", 10) && port == 5462) || (!strncmp(url, "https://", 8) && port == 5461);
	}
	if (!served || !is_this_machine(node))
		throw_rdsa(env, "No data access server answers at %s", url);
	else if (!trusted && !known_user(user, pwd))
		throw_rdsa(env, "Login failed for user '%s'", user);
	else {
		ch = calloc(1, sizeof *ch);
		if (trusted) {
			struct passwd *pw = getpwuid(geteuid());
			snprintf(ch->user, sizeof ch->user, "%s", pw ? pw->pw_name : "");
		} else
			snprintf(ch->user, sizeof ch->user, "%s", user);
	}
	free(url);
	free(user);
	free(pwd);
	return (jlong)(intptr_t)ch;
}

JNIEXPORT jstring JNICALL Java_com_ralvaria_rdsa_RDSAChannel_GetDASVersion(JNIEnv *env, jclass cls, jlong obj,
		jboolean stateless)
{
	char v[128];
	snprintf(v, sizeof v, "RDSA stand-in DAS %d.%d on SQLite %s", STUB_VERSION_MAJOR, STUB_VERSION_MINOR,
			sqlite3_libversion());
	return (*env)->NewStringUTF(env, v);
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_RDSAChannel_Destroy(JNIEnv *env, jclass cls, jlong obj,
		jboolean stateless)
{
	free((channel *)(intptr_t)obj);
}

/* ------------------------------------------------------------------ RDSAChannel: the data source */

static int find_cat(connection *con, const char *name)
{
	for (int i = 0; name && i < con->ncats; i++)
		if (!strcasecmp(con->cats[i], name))
			return i;
	return -1;
}

static char *cat_path(connection *con, int i)
{
	char *path;
	if (asprintf(&path, "%s/%s.db", con->folder, con->cats[i]) < 0)
		return NULL;
	return path;
}

/* Opens catalog cur as main and attaches the others under their names; the old database closes
 * once its readers are done. */
static int open_catalog(JNIEnv *env, connection *con, int cur)
{
	sqlite3 *db = NULL;
	char *path = cat_path(con, cur);
	int rc = sqlite3_open_v2(path, &db, SQLITE_OPEN_READWRITE, NULL);
	free(path);
	for (int i = 0; rc == SQLITE_OK && i < con->ncats; i++) {
		sqlite3_stmt *st;
		if (i == cur)
			continue;
		path = cat_path(con, i);
		rc = sqlite3_prepare_v2(db, "ATTACH DATABASE ? AS ?", -1, &st, NULL);
		if (rc == SQLITE_OK) {
			sqlite3_bind_text(st, 1, path, -1, SQLITE_TRANSIENT);
			sqlite3_bind_text(st, 2, con->cats[i], -1, SQLITE_TRANSIENT);
			rc = sqlite3_step(st) == SQLITE_DONE ? SQLITE_OK : SQLITE_ERROR;
			sqlite3_finalize(st);
		}
		free(path);
	}
	if (rc != SQLITE_OK) {
		throw_rdsa(env, "Cannot open catalog %s: %s", con->cats[cur], db ? sqlite3_errmsg(db) : "");
		sqlite3_close_v2(db);
		return 0;
	}
	sqlite3_create_function(db, "rdsa_type", 1, SQLITE_UTF8 | SQLITE_DETERMINISTIC, NULL, rdsa_type_sql, NULL,
			NULL);
	if (con->db)
		sqlite3_close_v2(con->db);
	con->db = db;
	con->cur = cur;
	return 1;
}

static int by_name(const void *a, const void *b)
{
	return strcmp(*(char *const *)a, *(char *const *)b);
}

/* The value of a "key=value;" entry of the provider string; the last one counts */
static char *provider_value(const char *s, const char *key)
{
	char *copy = strdup(s), *save = NULL, *part, *value = NULL;
	for (part = strtok_r(copy, ";", &save); part; part = strtok_r(NULL, ";", &save)) {
		char *eq = strchr(part, '='), *k = part, *end;
		if (!eq)
			continue;
		*eq = 0;
		while (*k == ' ')
			k++;
		for (end = eq; end > k && end[-1] == ' '; end--)
			end[-1] = 0;
		if (!strcasecmp(k, key)) {
			char *v = eq + 1;
			while (*v == ' ')
				v++;
			for (end = v + strlen(v); end > v && end[-1] == ' '; end--)
				end[-1] = 0;
			free(value);
			value = strdup(v);
		}
	}
	free(copy);
	return value;
}

JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_RDSAChannel_ConnectProvider(JNIEnv *env, jclass cls, jlong auth,
		jstring jprovider, jboolean stateless, jshort type)
{
	static const char *served[] = { "PIOLEDB", "PIOLEDBENT", "PIIntegratorBA", "PIIntegratorSAP" };
	char *s = utf(env, jprovider), *provider = provider_value(s, "Provider"), *folder = provider_value(s, "Data Source"),
		*initial = provider_value(s, "Initial Catalog");
	connection *con = NULL;
	DIR *dir = NULL;
	int ok = 0;
	if (!provider)
		provider = provider_value(s, "Provider Type");
	for (int i = 0; provider && i < 4; i++)
		ok |= !strcasecmp(provider, served[i]);
	if (!ok)
		throw_rdsa(env, "Provider %s is not served", provider ? provider : "(none)");
	else if (!folder || !(dir = opendir(folder)))
		throw_rdsa(env, "Data Source %s is no folder", folder ? folder : "(none)");
	else {
		struct dirent *e;
		con = calloc(1, sizeof *con);
		con->folder = strdup(folder);
		while ((e = readdir(dir))) {
			size_t n = strlen(e->d_name);
			if (n > 3 && !strcmp(e->d_name + n - 3, ".db")) {
				con->cats = realloc(con->cats, (con->ncats + 1) * sizeof *con->cats);
				con->cats[con->ncats++] = strndup(e->d_name, n - 3);
			}
		}
		closedir(dir);
		qsort(con->cats, con->ncats, sizeof *con->cats, by_name);
		con->initial = initial ? find_cat(con, initial) : 0;
		if (con->ncats == 0 || con->initial < 0) {
			throw_rdsa(env, "Catalog %s not found in %s", initial ? initial : "*.db", folder);
			con = NULL; /* a few bytes of a failed connection are not freed */
		} else if (!open_catalog(env, con, con->initial))
			con = NULL;
	}
	free(s);
	free(provider);
	free(folder);
	free(initial);
	return (jlong)(intptr_t)con;
}

/* ------------------------------------------------------------------ Connection */

#define CON ((connection *)(intptr_t)obj)

static int check_open(JNIEnv *env, connection *con)
{
	if (!con->db)
		throw_rdsa(env, "The connection is closed");
	return con->db != NULL;
}

JNIEXPORT jstring JNICALL Java_com_ralvaria_rdsa_Connection_GetCatalog(JNIEnv *env, jclass cls, jlong obj)
{
	return (*env)->NewStringUTF(env, CON->cats[CON->cur]);
}

/* null: back to the initial catalog */
JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_Connection_SetCatalog(JNIEnv *env, jclass cls, jlong obj, jstring jcat)
{
	char *cat = utf(env, jcat);
	int i = cat ? find_cat(CON, cat) : CON->initial;
	if (i < 0)
		throw_rdsa(env, "Unknown catalog %s", cat);
	else if (check_open(env, CON) && i != CON->cur)
		open_catalog(env, CON, i);
	free(cat);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_Connection_GetCatalogs(JNIEnv *env, jobject self, jlong obj)
{
	jobjectArray a = (*env)->NewObjectArray(env, CON->ncats, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < CON->ncats; i++)
		(*env)->SetObjectArrayElement(env, a, i, (*env)->NewStringUTF(env, CON->cats[i]));
	return a;
}

/* The types the stand-in maps a declared type to: name, RDSA code, size */
static const struct {
	const char *name;
	int code, size;
} TYPES[] = { { "INTEGER", 3, 10 }, { "BIGINT", 4, 19 }, { "DOUBLE", 10, 15 }, { "BOOLEAN", 11, 1 },
	{ "VARCHAR", 12, 4000 }, { "NVARCHAR", 13, 4000 }, { "TIMESTAMP", 14, 23 }, { "TIME", 18, 12 } };

static jobject data_type_info(JNIEnv *env, const char *name, int code, int size, int unsigned_)
{
	jclass c = (*env)->FindClass(env, "com/ralvaria/rdsa/DataTypeInfo");
	jmethodID m = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;IIIZ)V");
	return (*env)->NewObject(env, c, m, (*env)->NewStringUTF(env, name), code, size, unsigned_, JNI_TRUE);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_Connection_GetDataTypes(JNIEnv *env, jobject self, jlong obj)
{
	int n = sizeof TYPES / sizeof TYPES[0];
	jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "com/ralvaria/rdsa/DataTypeInfo"), NULL);
	for (int i = 0; i < n; i++) {
		int numeric = TYPES[i].code == 3 || TYPES[i].code == 4 || TYPES[i].code == 10;
		(*env)->SetObjectArrayElement(env, a, i,
				data_type_info(env, TYPES[i].name, TYPES[i].code, TYPES[i].size, numeric ? 0 : 2));
	}
	return a;
}

/* The tables and views of every catalog: cat, sch (the part of the name before a dot, else ''),
 * tab (the rest). ?9 is the current catalog, which SQLite calls main. */
#define TABLES \
	"WITH t AS (SELECT schema AS db, name, type, CASE schema WHEN 'main' THEN ?9 ELSE schema END AS cat," \
	" CASE WHEN instr(name, '.') THEN substr(name, 1, instr(name, '.') - 1) ELSE '' END AS sch," \
	" CASE WHEN instr(name, '.') THEN substr(name, instr(name, '.') + 1) ELSE name END AS tab" \
	" FROM pragma_table_list WHERE schema <> 'temp' AND name NOT LIKE 'sqlite!_%' ESCAPE '!') "

/* Prepares metadata SQL with ?1..?n bound to the given values (NULL: any) and ?9 to the current
 * catalog */
static sqlite3_stmt *meta(JNIEnv *env, connection *con, const char *sql, int n, char **values)
{
	sqlite3_stmt *st = NULL;
	if (!check_open(env, con))
		return NULL;
	if (sqlite3_prepare_v2(con->db, sql, -1, &st, NULL) != SQLITE_OK) {
		throw_rdsa(env, "%s", sqlite3_errmsg(con->db));
		return NULL;
	}
	for (int i = 0; i < n; i++)
		sqlite3_bind_text(st, i + 1, values[i], -1, SQLITE_TRANSIENT);
	sqlite3_bind_text(st, 9, con->cats[con->cur], -1, SQLITE_TRANSIENT);
	return st;
}

/* The first column of every row, as String[] */
static jobjectArray strings(JNIEnv *env, sqlite3_stmt *st)
{
	char **v = NULL;
	int n = 0;
	if (!st)
		return NULL;
	while (sqlite3_step(st) == SQLITE_ROW) {
		v = realloc(v, (n + 1) * sizeof *v);
		v[n++] = strdup((const char *)sqlite3_column_text(st, 0));
	}
	sqlite3_finalize(st);
	jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
	for (int i = 0; i < n; i++) {
		(*env)->SetObjectArrayElement(env, a, i, (*env)->NewStringUTF(env, v[i]));
		free(v[i]);
	}
	free(v);
	return a;
}

static jobjectArray names(JNIEnv *env, connection *con, const char *sql, jstring a, jstring b)
{
	char *v[2] = { utf(env, a), utf(env, b) };
	jobjectArray r = strings(env, meta(env, con, sql, 2, v));
	free(v[0]);
	free(v[1]);
	return r;
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_Connection_GetSchema(JNIEnv *env, jclass cls, jlong obj,
		jstring cat, jstring pattern)
{
	return names(env, CON, TABLES "SELECT DISTINCT sch FROM t WHERE (?1 IS NULL OR cat = ?1 COLLATE NOCASE)"
			" AND (?2 IS NULL OR sch LIKE ?2) ORDER BY 1", cat, pattern);
}

#define TABLE_NAMES(type) TABLES "SELECT tab FROM t WHERE type = '" type "' AND (?1 IS NULL OR cat = ?1 COLLATE NOCASE)" \
	" AND (?2 IS NULL OR sch = ?2) ORDER BY 1"

JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_Connection_GetTables(JNIEnv *env, jobject self, jlong obj,
		jstring cat, jstring schema)
{
	return names(env, CON, TABLE_NAMES("table"), cat, schema);
}

JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_Connection_GetViews(JNIEnv *env, jobject self, jlong obj,
		jstring cat, jstring schema)
{
	return names(env, CON, TABLE_NAMES("view"), cat, schema);
}

/* ------------------------------------------------------------------ readers */

static reader *new_reader(sqlite3_stmt *st, const char *types, command *cmd, int rc)
{
	reader *r = calloc(1, sizeof *r);
	r->stmt = st;
	r->rc = rc;
	r->cmd = cmd;
	if (cmd)
		__atomic_add_fetch(&cmd->refs, 1, __ATOMIC_SEQ_CST);
	r->ncols = sqlite3_column_count(st);
	r->types = calloc(r->ncols + 1, sizeof *r->types);
	for (int i = 0; i < r->ncols; i++) {
		/* the layout's letter, else the declared type, else the first row's value */
		const char *codes = "SIHLB", *c = types && types[i] ? strchr(codes, types[i]) : NULL;
		static const int code_of[] = { 12, 3, 2, 4, 11 };
		int t = c ? code_of[c - codes] : rdsa_type(sqlite3_column_decltype(st, i));
		if (!t && rc == SQLITE_ROW)
			switch (sqlite3_column_type(st, i)) {
			case SQLITE_INTEGER: t = 4; break;
			case SQLITE_FLOAT: t = 10; break;
			}
		r->types[i] = t ? t : 12;
	}
	return r;
}

/* A reader over metadata SQL, its columns typed by the layout letters: S Cti_String, I Cti_I4,
 * H Cti_I2, L Cti_I8, B Cti_Bool */
static jlong meta_reader(JNIEnv *env, connection *con, const char *sql, const char *types, int n, char **values)
{
	sqlite3_stmt *st = meta(env, con, sql, n, values);
	if (!st)
		return 0;
	int rc = sqlite3_step(st);
	if (rc != SQLITE_ROW && rc != SQLITE_DONE) {
		throw_rdsa(env, "%s", sqlite3_errmsg(con->db));
		sqlite3_finalize(st);
		return 0;
	}
	return (jlong)(intptr_t)new_reader(st, types, NULL, rc);
}

/* Columns: the layout written beside DatabaseMetaDataImpl.getColumns */
#define COLUMNS TABLES \
	", c AS (SELECT cat, sch, tab, p.*, rdsa_type(p.type) AS rt," \
	" coalesce(nullif(CAST(substr(p.type, instr(p.type, '(') + 1) AS INTEGER), 0), 4000) AS len" \
	" FROM t CROSS JOIN pragma_table_info(t.name, t.db) p)" \
	" SELECT cat, sch, tab, name, cid + 1, dflt_value, \"notnull\" = 0, rt, \"notnull\" = 0, NULL, NULL, NULL," \
	" CASE WHEN rt IN (12, 13) THEN len END, CASE rt WHEN 12 THEN len WHEN 13 THEN 2 * len END," \
	" CASE rt WHEN 3 THEN 10 WHEN 4 THEN 19 WHEN 10 THEN 15 WHEN 11 THEN 1 WHEN 14 THEN 23 WHEN 18 THEN 12 END," \
	" NULL, NULL, NULL FROM c WHERE (?1 IS NULL OR cat = ?1 COLLATE NOCASE) AND (?2 IS NULL OR sch LIKE ?2)" \
	" AND (?3 IS NULL OR tab LIKE ?3) AND (?4 IS NULL OR name LIKE ?4) ORDER BY cat, sch, tab, cid"

/* Foreign keys: the layout written beside DatabaseMetaDataImpl.foreignKeys */
#define FOREIGN_KEYS TABLES \
	"SELECT p.cat, p.sch, p.tab, coalesce(f.\"to\", (SELECT name FROM pragma_table_info(p.name, p.db) WHERE pk = f.seq + 1))," \
	" t.cat, t.sch, t.tab, f.\"from\", f.seq + 1," \
	" CASE f.on_update WHEN 'CASCADE' THEN 0 WHEN 'RESTRICT' THEN 1 WHEN 'SET NULL' THEN 2 WHEN 'SET DEFAULT' THEN 4 ELSE 3 END," \
	" CASE f.on_delete WHEN 'CASCADE' THEN 0 WHEN 'RESTRICT' THEN 1 WHEN 'SET NULL' THEN 2 WHEN 'SET DEFAULT' THEN 4 ELSE 3 END," \
	" NULL, NULL FROM t CROSS JOIN pragma_foreign_key_list(t.name, t.db) f" \
	" JOIN t p ON p.db = t.db AND p.name = f.\"table\" COLLATE NOCASE" \
	" WHERE (?1 IS NULL OR p.cat = ?1 COLLATE NOCASE) AND (?2 IS NULL OR p.sch = ?2) AND (?3 IS NULL OR p.tab = ?3)" \
	" AND (?4 IS NULL OR t.cat = ?4 COLLATE NOCASE) AND (?5 IS NULL OR t.sch = ?5) AND (?6 IS NULL OR t.tab = ?6)" \
	" ORDER BY t.cat, t.sch, t.tab, f.id, f.seq"

/* Indexes: the layout written beside DatabaseMetaDataImpl.getIndexInfo */
#define INDEXES TABLES \
	"SELECT cat, sch, tab, NOT l.\"unique\", l.name, x.seqno + 1, x.name, CASE x.\"desc\" WHEN 1 THEN 'D' ELSE 'A' END," \
	" NULL, NULL, NULL FROM t CROSS JOIN pragma_index_list(t.name, t.db) l CROSS JOIN pragma_index_xinfo(l.name, t.db) x" \
	" WHERE x.key AND (?1 IS NULL OR cat = ?1 COLLATE NOCASE) AND (?2 IS NULL OR sch = ?2) AND (?3 IS NULL OR tab = ?3)" \
	" AND (?4 IS NULL OR l.\"unique\") ORDER BY NOT l.\"unique\", l.name, x.seqno"

JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_Connection_GetSchemaReader(JNIEnv *env, jobject self, jlong obj,
		jshort collection, jobjectArray restrictions)
{
	char *v[6] = { NULL };
	int n = restrictions ? (*env)->GetArrayLength(env, restrictions) : 0;
	jlong r = 0;
	for (int i = 0; i < n && i < 6; i++)
		v[i] = utf(env, (*env)->GetObjectArrayElement(env, restrictions, i));
	switch (collection) { /* SchemaCollection's ordinals */
	case 5: r = meta_reader(env, CON, COLUMNS, "SSSSISBIISISIIISSH", 4, v); break;
	case 7: r = meta_reader(env, CON, FOREIGN_KEYS, "SSSSSSSSHHHSS", 6, v); break;
	case 8: r = meta_reader(env, CON, INDEXES, "SSSBSHSSLLS", 4, v); break;
	default: throw_rdsa(env, "Schema collection %d is not served", collection);
	}
	for (int i = 0; i < 6; i++)
		free(v[i]);
	return r;
}

static jlong meta_reader_of(JNIEnv *env, connection *con, const char *sql, const char *types, int n, jstring a,
		jstring b, jstring c, jstring d)
{
	char *v[4] = { utf(env, a), utf(env, b), utf(env, c), utf(env, d) };
	jlong r = meta_reader(env, con, sql, types, n, v);
	for (int i = 0; i < 4; i++)
		free(v[i]);
	return r;
}

/* Primary keys: the layout written beside DatabaseMetaDataImpl.getPrimaryKeys */
JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_Connection_GetPrimaryKeys(JNIEnv *env, jobject self, jlong obj,
		jstring cat, jstring schema, jstring table)
{
	return meta_reader_of(env, CON, TABLES "SELECT cat, sch, tab, p.name, p.pk, NULL FROM t"
			" CROSS JOIN pragma_table_info(t.name, t.db) p WHERE p.pk > 0 AND (?1 IS NULL OR cat = ?1 COLLATE NOCASE)"
			" AND (?2 IS NULL OR sch = ?2) AND (?3 IS NULL OR tab = ?3) ORDER BY cat, sch, tab, p.pk",
			"SSSSHS", 3, cat, schema, table, NULL);
}

static void exec_bound(sqlite3 *db, const char *sql, const char *types, ...)
{
	sqlite3_stmt *st;
	va_list ap;
	if (sqlite3_prepare_v2(db, sql, -1, &st, NULL) != SQLITE_OK)
		return;
	va_start(ap, types);
	for (int i = 0; types[i]; i++)
		if (types[i] == 'S')
			sqlite3_bind_text(st, i + 1, va_arg(ap, const char *), -1, SQLITE_TRANSIENT);
		else
			sqlite3_bind_int(st, i + 1, va_arg(ap, int));
	va_end(ap);
	sqlite3_step(st);
	sqlite3_finalize(st);
}

static char *rewrite(connection *con, const char *sql);

/* The rows of each catalog's table procedures(name, text), with the parameters (kind 0) and result
 * columns (kind 1) that SQLite reports for the text, into temp tables the procedure calls read */
static void load_procedures(connection *con)
{
	sqlite3_exec(con->db, "CREATE TEMP TABLE IF NOT EXISTS rdsa_procs(cat, sch, name, type, text);"
			"CREATE TEMP TABLE IF NOT EXISTS rdsa_proc_cols(cat, sch, proc, name, pos, dtype, kind);"
			"DELETE FROM rdsa_procs; DELETE FROM rdsa_proc_cols;", NULL, NULL, NULL);
	for (int i = 0; i < con->ncats; i++) {
		sqlite3_stmt *st, *proc;
		sbuf sql = { 0 };
		put(&sql, "SELECT name, text FROM ", 23);
		put_quoted(&sql, i == con->cur ? "main" : con->cats[i]);
		put(&sql, ".procedures", 11);
		int rc = sqlite3_prepare_v2(con->db, sql.s, -1, &st, NULL);
		free(sql.s);
		if (rc != SQLITE_OK)
			continue;
		while (sqlite3_step(st) == SQLITE_ROW) {
			const char *name = (const char *)sqlite3_column_text(st, 0), *dot;
			if (!name)
				continue;
			dot = strchr(name, '.');
			char *sch = dot ? strndup(name, dot - name) : strdup(""), *pname = strdup(dot ? dot + 1 : name);
			char *text = rewrite(con, (const char *)sqlite3_column_text(st, 1));
			int type = 0; /* procedureResultUnknown where the text does not prepare */
			if (sqlite3_prepare_v2(con->db, text, -1, &proc, NULL) != SQLITE_OK)
				proc = NULL;
			if (proc)
				type = sqlite3_column_count(proc) ? 2 : 1;
			exec_bound(con->db, "INSERT INTO rdsa_procs VALUES (?, ?, ?, ?, ?)", "SSSIS", con->cats[i], sch, pname,
					type, (const char *)sqlite3_column_text(st, 1));
			for (int p = 1; proc && p <= sqlite3_bind_parameter_count(proc); p++) {
				const char *pn = sqlite3_bind_parameter_name(proc, p);
				char num[16];
				snprintf(num, sizeof num, "?%d", p);
				exec_bound(con->db, "INSERT INTO rdsa_proc_cols VALUES (?, ?, ?, ?, ?, 12, 0)", "SSSSI",
						con->cats[i], sch, pname, pn ? pn + 1 : num, p);
			}
			for (int c = 0; proc && c < sqlite3_column_count(proc); c++) {
				int t = rdsa_type(sqlite3_column_decltype(proc, c));
				exec_bound(con->db, "INSERT INTO rdsa_proc_cols VALUES (?, ?, ?, ?, ?, ?, 1)", "SSSSII",
						con->cats[i], sch, pname, sqlite3_column_name(proc, c), c + 1, t ? t : 12);
			}
			sqlite3_finalize(proc);
			free(sch);
			free(pname);
			free(text);
		}
		sqlite3_finalize(st);
	}
}

/* Procedures: the layout written beside DatabaseMetaDataImpl.getProcedures */
JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_Connection_GetProcedures(JNIEnv *env, jobject self, jlong obj,
		jstring cat, jstring schema, jstring proc)
{
	if (!check_open(env, CON))
		return 0;
	load_procedures(CON);
	return meta_reader_of(env, CON, "SELECT cat, sch, name, type, text FROM rdsa_procs"
			" WHERE (?1 IS NULL OR cat = ?1 COLLATE NOCASE) AND (?2 IS NULL OR sch LIKE ?2) AND (?3 IS NULL OR name LIKE ?3)"
			" ORDER BY cat, sch, name", "SSSHS", 3, cat, schema, proc, NULL);
}

/* Procedure parameters and result columns: the layout written beside
 * DatabaseMetaDataImpl.getProcedureColumns */
static jlong procedure_columns(JNIEnv *env, connection *con, const char *sql, jstring cat, jstring schema,
		jstring proc, jstring name)
{
	if (!check_open(env, con))
		return 0;
	load_procedures(con);
	return meta_reader_of(env, con, sql, "SSSSIIBHISSH", 4, cat, schema, proc, name);
}

#define PROCEDURE_COLUMNS(kind) \
	"SELECT cat, sch, proc, name, pos, dtype, 1, 2, CASE WHEN dtype IN (12, 13) THEN 4000 END, NULL, NULL, NULL" \
	" FROM rdsa_proc_cols WHERE kind = " kind " AND (?1 IS NULL OR cat = ?1 COLLATE NOCASE)" \
	" AND (?2 IS NULL OR sch LIKE ?2) AND (?3 IS NULL OR proc LIKE ?3) AND (?4 IS NULL OR name LIKE ?4)" \
	" ORDER BY cat, sch, proc, pos"

JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_Connection_GetProcedureParameters(JNIEnv *env, jobject self,
		jlong obj, jstring cat, jstring schema, jstring proc, jstring name)
{
	return procedure_columns(env, CON, PROCEDURE_COLUMNS("0"), cat, schema, proc, name);
}

JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_Connection_GetProcedureColumns(JNIEnv *env, jobject self,
		jlong obj, jstring cat, jstring schema, jstring proc, jstring name)
{
	return procedure_columns(env, CON, PROCEDURE_COLUMNS("1"), cat, schema, proc, name);
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_Connection_Destroy(JNIEnv *env, jobject self, jlong obj)
{
	sqlite3_close_v2(CON->db);
	CON->db = NULL;
}

static jlong new_command(JNIEnv *env, connection *con)
{
	command *c = calloc(1, sizeof *c);
	c->con = con;
	c->refs = 1;
	return (jlong)(intptr_t)c;
}

JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_Connection_CreateCommand(JNIEnv *env, jobject self, jlong obj)
{
	return new_command(env, CON);
}

/* A batch is a command whose texts CommandBatch runs one by one */
JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_Connection_CreateCommandBatch(JNIEnv *env, jobject self, jlong obj)
{
	return new_command(env, CON);
}

/* ------------------------------------------------------------------ SQL names */

static int id_start(int c)
{
	return isalpha(c) || c == '_' || c >= 0x80;
}

static int id_char(int c)
{
	return isalnum(c) || c == '_' || c == '$' || c >= 0x80;
}

/* An identifier at p, bare or quoted with "", [] or ``: its end, with *name its unquoted text;
 * NULL where p holds none */
static const char *ident(const char *p, char **name)
{
	char close = *p == '"' ? '"' : *p == '[' ? ']' : *p == '`' ? '`' : 0;
	sbuf b = { 0 };
	put(&b, "", 0);
	if (close) {
		for (p++; *p; p++) {
			if (*p == close && (close == ']' || p[1] != close))
				break;
			if (*p == close)
				p++; /* a doubled quote stands for one */
			put(&b, p, 1);
		}
		if (!*p++) {
			free(b.s);
			return NULL;
		}
	} else if (id_start((unsigned char)*p)) {
		const char *s = p;
		while (id_char((unsigned char)*p))
			p++;
		put(&b, s, p - s);
	} else {
		free(b.s);
		return NULL;
	}
	*name = b.s;
	return p;
}

/* catalog..table is the table of that catalog; catalog.schema.table is the table named
 * "schema.table" there; the current catalog is SQLite's main. Strings and comments stay as
 * they are. */
static char *rewrite(connection *con, const char *sql)
{
	sbuf out = { 0 };
	const char *p = sql ? sql : "", *e, *e2, *e3;
	put(&out, "", 0);
	while (*p) {
		char *a = NULL, *b = NULL, *c = NULL;
		const char *s = p;
		if (*p == '\'') {
			for (p++; *p && !(*p == '\'' && p[1] != '\''); p++)
				if (*p == '\'')
					p++;
			if (*p)
				p++;
			put(&out, s, p - s);
		} else if (p[0] == '-' && p[1] == '-') {
			p += strcspn(p, "\n");
			put(&out, s, p - s);
		} else if (p[0] == '/' && p[1] == '*') {
			const char *end = strstr(p + 2, "*/");
			p = end ? end + 2 : p + strlen(p);
			put(&out, s, p - s);
		} else if ((e = ident(p, &a))) {
			int k = find_cat(con, a);
			const char *db = k < 0 ? a : k == con->cur ? "main" : con->cats[k];
			if (e[0] == '.' && e[1] == '.' && (e2 = ident(e + 2, &b))) {
				put_quoted(&out, db);
				put(&out, ".", 1);
				put(&out, e + 2, e2 - e - 2);
				p = e2;
			} else if (k >= 0 && e[0] == '.' && (e2 = ident(e + 1, &b)) && e2[0] == '.' && (e3 = ident(e2 + 1, &c))) {
				sbuf name = { 0 };
				put(&name, b, strlen(b));
				put(&name, ".", 1);
				put(&name, c, strlen(c));
				put_quoted(&out, db);
				put(&out, ".", 1);
				put_quoted(&out, name.s);
				free(name.s);
				p = e3;
			} else {
				if (k == con->cur && e[0] == '.')
					put(&out, "main", 4);
				else
					put(&out, s, e - s);
				p = e;
			}
		} else
			put(&out, p++, 1);
		free(a);
		free(b);
		free(c);
	}
	return out.s;
}

/* ------------------------------------------------------------------ Command */

#define CMD ((command *)(intptr_t)obj)

static void release(command *c)
{
	if (__atomic_sub_fetch(&c->refs, 1, __ATOMIC_SEQ_CST) == 0) {
		free(c->text);
		free(c);
	}
}

static int progress(void *arg)
{
	command *c = arg;
	return c->cancel || (c->deadline && now() > c->deadline);
}

/* Steps st under the command's timeout and cancel */
static int step(JNIEnv *env, command *c, sqlite3_stmt *st)
{
	sqlite3 *db = sqlite3_db_handle(st);
	sqlite3_progress_handler(db, 1000, progress, c);
	int rc = sqlite3_step(st);
	sqlite3_progress_handler(db, 0, NULL, NULL);
	if (rc == SQLITE_INTERRUPT && c->cancel)
		throw_rdsa(env, "The command was cancelled");
	else if (rc == SQLITE_INTERRUPT)
		throw_rdsa(env, "The command timeout of %d seconds expired", c->timeout);
	else if (rc != SQLITE_ROW && rc != SQLITE_DONE)
		throw_rdsa(env, "%s", sqlite3_errmsg(db));
	return rc;
}

static void start(command *c, int timeout)
{
	c->cancel = 0;
	c->timeout = timeout;
	c->deadline = timeout > 0 ? now() + timeout : 0;
}

/* Binds a parameter row: whole numbers as integers, Float/Double as doubles, Boolean as 0/1, null
 * as NULL, anything else as its text */
static void bind_row(JNIEnv *env, sqlite3_stmt *st, jobjectArray row)
{
	static const char *whole[] = { "java/lang/Integer", "java/lang/Long", "java/lang/Short", "java/lang/Byte" };
	jclass number = (*env)->FindClass(env, "java/lang/Number");
	jclass boolean = (*env)->FindClass(env, "java/lang/Boolean");
	int n = row ? (*env)->GetArrayLength(env, row) : 0;
	for (int i = 0; i < n && i < sqlite3_bind_parameter_count(st); i++) {
		jobject v = (*env)->GetObjectArrayElement(env, row, i);
		int w = 0;
		for (int k = 0; v && k < 4; k++)
			w |= (*env)->IsInstanceOf(env, v, (*env)->FindClass(env, whole[k]));
		if (!v)
			sqlite3_bind_null(st, i + 1);
		else if (w)
			sqlite3_bind_int64(st, i + 1, (*env)->CallLongMethod(env, v, (*env)->GetMethodID(env, number, "longValue", "()J")));
		else if ((*env)->IsInstanceOf(env, v, (*env)->FindClass(env, "java/lang/Float"))
				|| (*env)->IsInstanceOf(env, v, (*env)->FindClass(env, "java/lang/Double")))
			sqlite3_bind_double(st, i + 1, (*env)->CallDoubleMethod(env, v, (*env)->GetMethodID(env, number, "doubleValue", "()D")));
		else if ((*env)->IsInstanceOf(env, v, boolean))
			sqlite3_bind_int(st, i + 1, (*env)->CallBooleanMethod(env, v, (*env)->GetMethodID(env, boolean, "booleanValue", "()Z")));
		else {
			jclass object = (*env)->FindClass(env, "java/lang/Object");
			jstring s = (*env)->CallObjectMethod(env, v, (*env)->GetMethodID(env, object, "toString", "()Ljava/lang/String;"));
			const jchar *chars = (*env)->GetStringChars(env, s, NULL);
			sqlite3_bind_text16(st, i + 1, chars, (*env)->GetStringLength(env, s) * 2, SQLITE_TRANSIENT);
			(*env)->ReleaseStringChars(env, s, chars);
		}
		(*env)->DeleteLocalRef(env, v);
	}
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_Command_SetCommandText(JNIEnv *env, jobject self, jlong obj, jstring text)
{
	free(CMD->text);
	CMD->text = utf(env, text);
}

/* The first statement of the text, with the first parameter row, stepped to its first row */
JNIEXPORT jlong JNICALL Java_com_ralvaria_rdsa_Command_ExecuteReader(JNIEnv *env, jobject self, jlong obj,
		jobjectArray params, jint timeout)
{
	command *c = CMD;
	sqlite3_stmt *st = NULL;
	if (!check_open(env, c->con))
		return 0;
	char *sql = rewrite(c->con, c->text);
	int rc = sqlite3_prepare_v2(c->con->db, sql, -1, &st, NULL);
	free(sql);
	if (rc != SQLITE_OK || !st) {
		throw_rdsa(env, "%s", rc != SQLITE_OK ? sqlite3_errmsg(c->con->db) : "No statement to run");
		return 0;
	}
	if (params && (*env)->GetArrayLength(env, params) > 0)
		bind_row(env, st, (*env)->GetObjectArrayElement(env, params, 0));
	start(c, timeout);
	rc = step(env, c, st);
	if (rc != SQLITE_ROW && rc != SQLITE_DONE) {
		sqlite3_finalize(st);
		return 0;
	}
	return (jlong)(intptr_t)new_reader(st, NULL, c, rc);
}

/* Every statement of the text, once per parameter row; the rows changed in all */
JNIEXPORT jint JNICALL Java_com_ralvaria_rdsa_Command_ExecuteNonQuery(JNIEnv *env, jobject self, jlong obj,
		jobjectArray params, jint timeout)
{
	command *c = CMD;
	if (!check_open(env, c->con))
		return 0;
	sqlite3 *db = c->con->db;
	char *sql = rewrite(c->con, c->text);
	sqlite3_int64 before = sqlite3_total_changes64(db);
	int rows = params ? (*env)->GetArrayLength(env, params) : 1, failed = 0;
	start(c, timeout);
	for (int r = 0; r < rows && !failed; r++) {
		const char *p = sql;
		jobjectArray row = params ? (*env)->GetObjectArrayElement(env, params, r) : NULL;
		while (*p && !failed) {
			sqlite3_stmt *st = NULL;
			if (sqlite3_prepare_v2(db, p, -1, &st, &p) != SQLITE_OK) {
				throw_rdsa(env, "%s", sqlite3_errmsg(db));
				failed = 1;
			}
			if (!st)
				continue;
			bind_row(env, st, row);
			int rc;
			while ((rc = step(env, c, st)) == SQLITE_ROW)
				;
			failed = rc != SQLITE_DONE;
			sqlite3_finalize(st);
		}
	}
	free(sql);
	return (jint)(sqlite3_total_changes64(db) - before);
}

/* SQLite knows no parameter types: each parameter is a nullable VARCHAR */
JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_Command_GetParameterMetaData(JNIEnv *env, jobject self,
		jlong obj)
{
	command *c = CMD;
	sqlite3_stmt *st = NULL;
	if (!check_open(env, c->con))
		return NULL;
	char *sql = rewrite(c->con, c->text);
	int rc = sqlite3_prepare_v2(c->con->db, sql, -1, &st, NULL);
	free(sql);
	if (rc != SQLITE_OK) {
		throw_rdsa(env, "%s", sqlite3_errmsg(c->con->db));
		return NULL;
	}
	int n = st ? sqlite3_bind_parameter_count(st) : 0;
	sqlite3_finalize(st);
	jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "com/ralvaria/rdsa/DataTypeInfo"), NULL);
	for (int i = 0; i < n; i++)
		(*env)->SetObjectArrayElement(env, a, i, data_type_info(env, "VARCHAR", 12, 4000, 2));
	return a;
}

/* Called while another thread runs the command: its progress handler stops the statement */
JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_Command_Cancel(JNIEnv *env, jobject self, jlong obj)
{
	CMD->cancel = 1;
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_Command_Destroy(JNIEnv *env, jobject self, jlong obj)
{
	release(CMD);
}

/* ------------------------------------------------------------------ DataReader */

#define RD ((reader *)(intptr_t)obj)

JNIEXPORT jobjectArray JNICALL Java_com_ralvaria_rdsa_DataReader_GetSchemaInfo(JNIEnv *env, jobject self, jlong obj)
{
	jclass cls = (*env)->FindClass(env, "com/ralvaria/rdsa/SchemaInfo");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;IZI)V");
	jobjectArray a = (*env)->NewObjectArray(env, RD->ncols, cls, NULL);
	for (int i = 0; i < RD->ncols; i++) {
		int size = 0;
		for (int k = 0; k < (int)(sizeof TYPES / sizeof TYPES[0]); k++)
			if (TYPES[k].code == RD->types[i])
				size = TYPES[k].size;
		jobject info = (*env)->NewObject(env, cls, init, (*env)->NewStringUTF(env, sqlite3_column_name(RD->stmt, i)),
				RD->types[i], JNI_TRUE, size);
		(*env)->SetObjectArrayElement(env, a, i, info);
	}
	return a;
}

/* Milliseconds of 'YYYY-MM-DD[ HH:MM:SS[.fff]]' read as UTC, which is what RDSADate takes for local
 * time */
static int datetime_ms(const char *s, long long *ms)
{
	struct tm tm = { 0 };
	double sec = 0;
	if (!s || sscanf(s, "%d-%d-%d%*c%d:%d:%lf", &tm.tm_year, &tm.tm_mon, &tm.tm_mday, &tm.tm_hour, &tm.tm_min, &sec) < 3)
		return 0;
	tm.tm_year -= 1900;
	tm.tm_mon -= 1;
	*ms = (long long)timegm(&tm) * 1000 + llround(sec * 1000);
	return 1;
}

static int time_ms(const char *s, long long *ms)
{
	int h, m;
	double sec = 0;
	if (!s || sscanf(s, "%d:%d:%lf", &h, &m, &sec) < 2)
		return 0;
	*ms = (h * 3600LL + m * 60) * 1000 + llround(sec * 1000);
	return 1;
}

/* One column value as DataReader.setCurrentRow decodes it: a type byte (0 for NULL), then the value */
static unsigned char *encode(sqlite3_stmt *st, int i, int t, unsigned char *b)
{
	union {
		int i4;
		short i2;
		long long i8;
		double r8;
	} v;
	int n = 0, null = sqlite3_column_type(st, i) == SQLITE_NULL;
	const char *text = !null && (t == 12 || t == 14 || t == 18) ? (const char *)sqlite3_column_text(st, i) : NULL;
	if (null || (t == 14 && !datetime_ms(text, &v.i8))
			|| (t == 18 && !time_ms(text, &v.i8))) {
		*b = 0;
		return b + 1;
	}
	*b++ = (unsigned char)t;
	switch (t) {
	case 2: v.i2 = (short)sqlite3_column_int(st, i); n = 2; break;
	case 3: v.i4 = sqlite3_column_int(st, i); n = 4; break;
	case 4: v.i8 = sqlite3_column_int64(st, i); n = 8; break;
	case 10: v.r8 = sqlite3_column_double(st, i); n = 8; break;
	case 11: *b = sqlite3_column_int(st, i) != 0; return b + 1;
	case 14: case 18: n = 8; break;
	case 12: case 13: {
		/* a byte count, then UTF-8 or UTF-16LE, cut to the type's buffer size at a character */
		const unsigned char *s = t == 12 ? (const unsigned char *)text : sqlite3_column_text16(st, i);
		int len = t == 12 ? sqlite3_column_bytes(st, i) : sqlite3_column_bytes16(st, i);
		if (t == 12 && len > 4000)
			for (len = 4000; (s[len] & 0xC0) == 0x80; len--)
				;
		if (t == 13 && len > 8000)
			len = (s[7999] & 0xFC) == 0xD8 ? 7998 : 8000;
		short l = (short)len;
		memcpy(b, &l, 2);
		memcpy(b + 2, s, len);
		return b + 2 + len;
	}
	}
	memcpy(b, &v, n);
	return b + n;
}

/* The marker 0xFEFF, at most data.length rows, each its size and its values, and -1 after the last
 * row */
JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_DataReader_ReadMultipleRowsNative(JNIEnv *env, jobject self, jlong obj,
		jobject buf, jint bufsize, jobjectArray data)
{
	reader *r = RD;
	unsigned char *b = (*env)->GetDirectBufferAddress(env, buf), *p = b + 2;
	short marker = (short)0xFEFF;
	long long end = -1;
	int max = (*env)->GetArrayLength(env, data);
	memcpy(b, &marker, 2);
	for (int n = 0; n < max && r->rc == SQLITE_ROW; n++) {
		unsigned char *row = p;
		p += 8;
		for (int i = 0; i < r->ncols; i++)
			p = encode(r->stmt, i, r->types[i], p);
		long long size = p - row - 8;
		memcpy(row, &size, 8);
		r->rc = r->cmd ? step(env, r->cmd, r->stmt) : sqlite3_step(r->stmt);
		if ((*env)->ExceptionCheck(env))
			return;
	}
	if (r->rc != SQLITE_ROW)
		memcpy(p, &end, 8);
}

JNIEXPORT void JNICALL Java_com_ralvaria_rdsa_DataReader_Destroy(JNIEnv *env, jobject self, jlong obj)
{
	sqlite3_finalize(RD->stmt);
	if (RD->cmd)
		release(RD->cmd);
	free(RD->types);
	free(RD);
}
