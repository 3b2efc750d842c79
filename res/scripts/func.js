// func(x) marks a call whose value an expression uses as it is.
function func(value) {
	return value;
}
