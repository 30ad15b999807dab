-- Schema of the application database (PostgreSQL)

-- configuration properties, loaded by MellatixConstants (active ones only)
CREATE TABLE mellatix_config_properties (
	property text PRIMARY KEY,
	value text,
	active boolean NOT NULL,
	mellatix_module text
);

-- white labels, loaded by MellatixConstants: each key is replaced by its value
CREATE TABLE mellatix_whitelabel (
	key text PRIMARY KEY,
	value text NOT NULL
);

-- layout of a user's chart table chart_visual_<user_id>, made with
-- CREATE TABLE chart_visual_<user_id> (LIKE chart_visual INCLUDING ALL);
-- the connector id 1 runs the query on the application database
CREATE TABLE chart_visual (
	chart_id bigint PRIMARY KEY,
	query text,
	aggr_query text,
	db_connector_id_query bigint,
	db_connector_id_aggr_query bigint
);

-- the users' own databases that chart queries run on
CREATE TABLE db_connector_details (
	db_id bigint PRIMARY KEY,
	user_id bigint NOT NULL,
	connector_name text,
	engine_name text,
	connection_string text NOT NULL,
	test_query text,
	driver_class text NOT NULL,
	user_name text,
	password text
);

-- the drill-down tree of the calls that the given query returns (function_id, p_function_id, function_name, duration in ms),
-- with the module id as the query's $1: a row per function, level by level from the functions whose caller is not among the rows
CREATE FUNCTION drillDownTreeFormData(query text, module_id bigint)
RETURNS TABLE (r_hierarchy integer, r_p_function_id bigint, r_function_id bigint, r_function_name text, r_avg integer, r_hits bigint) AS $$
BEGIN
	RETURN QUERY EXECUTE
		'WITH RECURSIVE calls AS (' || query || '),
		functions AS (
			SELECT function_id, p_function_id, function_name, avg(duration) AS avg_duration, count(*) AS hits
			FROM calls GROUP BY function_id, p_function_id, function_name
		),
		tree AS (
			SELECT 0 AS hierarchy, f.* FROM functions f
			WHERE NOT EXISTS (SELECT 1 FROM functions c WHERE c.function_id = f.p_function_id)
			UNION ALL
			SELECT t.hierarchy + 1, f.* FROM functions f JOIN tree t ON f.p_function_id = t.function_id
		)
		SELECT hierarchy, p_function_id::bigint, function_id::bigint, function_name::text, avg_duration::integer, hits
		FROM tree ORDER BY hierarchy, function_id'
	USING module_id;
END;
$$ LANGUAGE plpgsql;
